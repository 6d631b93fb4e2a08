/*
 * Gives each report area kind its number, "dim" or "extend", which tells dimension areas apart
 * from extend areas.
 */
package kd.fi.bcm.common.reportenum;

/**
 * Kinds of report areas: dimension areas and extend (floating, extension model) areas.
 */
public enum ReportAreaEnum {

    DIM("dim"),
    EXTEND("extend");

    private final String number;

    ReportAreaEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
