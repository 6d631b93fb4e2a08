/*
 * Declares integration runs. Most take a parameter map or a JSON string and return a String, and
 * writeLog returns nothing. The last three take a string and return a map.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface IntegrationMsService {

    String execute(Map<String, Object> param);

    String executeForJson(String paramJson);

    void writeLog(Map<String, Object> param);

    String executeScheme(Map<String, Object> param);

    String integrateCQ2EAS(Map<String, Object> param);

    String executePush2EAS(Map<String, Object> param);

    String executeDIPush2EAS(Map<String, Object> param);

    Map<String, Object> executeIntegrate(String param);

    Map<String, Object> executeStatus(String param);

    Map<String, Object> executePlan(String param);
}
