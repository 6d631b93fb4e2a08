/*
 * Nine system dimensions, each with the number used to look it up; AUDITTRIAL maps to AuditTrail
 * and INTERCOMPANY to InternalCompany.
 */
package kd.fi.bcm.common.enums;

/**
 * The system dimensions with their dimension numbers.
 */
public enum DimTypesEnum {

    ENTITY("Entity"),
    SCENARIO("Scenario"),
    YEAR("Year"),
    PERIOD("Period"),
    CURRENCY("Currency"),
    PROCESS("Process"),
    AUDITTRIAL("AuditTrail"),
    INTERCOMPANY("InternalCompany"),
    ACCOUNT("Account");

    private final String number;

    DimTypesEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
