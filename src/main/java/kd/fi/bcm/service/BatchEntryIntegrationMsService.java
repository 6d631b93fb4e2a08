/*
 * Declares one execute call that takes a parameter map and returns a boolean.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface BatchEntryIntegrationMsService {

    boolean execute(Map<String, Object> param);
}
