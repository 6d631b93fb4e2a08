// Stand-in for the other application's module: the data type of a business model field.
package kd.epm.epbs.common.enums;

public enum BizModelErDataTypeEnum {
    STRING, CURRENCY, NUMBER, RATIO, DATETIME
}
