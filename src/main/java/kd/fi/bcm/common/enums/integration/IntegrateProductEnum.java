/*
 * Maps each product an integration scheme can read from or write to onto its product number, for
 * example JQONLINEProduct onto "JQONLINE".
 */
package kd.fi.bcm.common.enums.integration;

/**
 * The source and target products of integration schemes, by product number.
 */
public enum IntegrateProductEnum {

    EXCELIMPORTProduct("EXCELIMPORT"),
    JQONLINEProduct("JQONLINE"),
    JQProduct("JQ");

    private final String number;

    IntegrateProductEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
