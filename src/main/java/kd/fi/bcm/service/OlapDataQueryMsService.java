/*
 * Declares one data query from a model number and JSON parameters to a result map.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface OlapDataQueryMsService {

    Map<String, Object> queryData(String modelNum, String jsonParam);
}
