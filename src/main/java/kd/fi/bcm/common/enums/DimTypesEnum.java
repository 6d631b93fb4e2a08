package kd.fi.bcm.common.enums;

public enum DimTypesEnum {

    ENTITY("Entity");

    private final String number;

    DimTypesEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
