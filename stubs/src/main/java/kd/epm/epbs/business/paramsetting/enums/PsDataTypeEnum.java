// Stand-in for the other application's module (epbs): the data type of a preset parameter's value.
package kd.epm.epbs.business.paramsetting.enums;

public enum PsDataTypeEnum {
    JSON
}
