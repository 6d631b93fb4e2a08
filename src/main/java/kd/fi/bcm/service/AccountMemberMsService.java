/*
 * Declares batch account creation from a model number and a JSON string, returning a map.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface AccountMemberMsService {

    Map<String, Object> batchCreateAccount(String modelNum, String paramJson);
}
