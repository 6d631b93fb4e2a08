/*
 * Declares one data collection call driven by a JSON string and returning nothing.
 */
package kd.fi.bcm.service;

public interface DataCollectMsService {

    void dataCollect(String paramJson);
}
