/*
 * Declares one check call that takes a string parameter and returns a string.
 */
package kd.fi.bcm.service;

public interface CheckMsService {

    String check(String param);
}
