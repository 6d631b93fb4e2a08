/*
 * Declares one build call that takes an untyped parameter and returns nothing.
 */
package kd.fi.bcm.service;

public interface BuildIntegrationSchemeMsService {

    void build(Object param);
}
