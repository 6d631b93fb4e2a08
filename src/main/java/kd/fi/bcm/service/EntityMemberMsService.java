/*
 * Declares batch entity update and create calls, each taking a model number and a JSON string.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface EntityMemberMsService {

    Map<String, Object> batchUpdateEntity(String modelNum, String paramJson);

    Map<String, Object> batchCreateEntity(String modelNum, String paramJson);
}
