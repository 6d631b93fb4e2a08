package kd.fi.bcm.common.enums;

/**
 * 维度类型（维度编码）
 */
public enum DimTypesEnum {

    ENTITY("Entity"),
    INTERCOMPANY("InternalCompany");

    private final String number;

    DimTypesEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
