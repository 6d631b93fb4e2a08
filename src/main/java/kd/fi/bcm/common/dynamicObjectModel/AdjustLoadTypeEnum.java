/*
 * A single-value enum set on AdjustQueryParam to choose how bills are loaded.
 */
package kd.fi.bcm.common.dynamicObjectModel;

/**
 * How adjustment bills are loaded; DataSetRow gives flat query rows instead of full objects.
 */
public enum AdjustLoadTypeEnum {

    DataSetRow
}
