/*
 * Declares one execute call from a string-to-string parameter map to a result map.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface FIDMMsService {

    Map<String, Object> execute(Map<String, String> param);
}
