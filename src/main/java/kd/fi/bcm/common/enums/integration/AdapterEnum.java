/*
 * Names the adapters an integration scheme can use; IERP2EASCSL is the only one.
 */
package kd.fi.bcm.common.enums.integration;

/**
 * The adapters of the integration with outside systems.
 */
public enum AdapterEnum {

    IERP2EASCSL
}
