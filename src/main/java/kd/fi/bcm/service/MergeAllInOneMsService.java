/*
 * Declares one execute call from a JSON parameter string to a string result.
 */
package kd.fi.bcm.service;

public interface MergeAllInOneMsService {

    String execute(String paramJson);
}
