/*
 * Lists the built-in dimensions with the member-tree entity that holds each one's members, so code
 * can go from a dimension number to the entity it must query.
 */
package kd.fi.bcm.common.enums.dimension;

/**
 * The system dimensions, by dimension number, with the entity holding each one's base members.
 */
public enum SysDimensionEnum {

    /**
     * Each constant's number equals its name, so getEnumByNumber("Year") gives Year, whose members
     * live in bcm_fymembertree.
     */
    Entity("Entity", "bcm_entitymembertree"),
    Account("Account", "bcm_accountmembertree"),
    Period("Period", "bcm_periodmembertree"),
    Year("Year", "bcm_fymembertree"),
    Scenario("Scenario", "bcm_scenemembertree"),
    Currency("Currency", "bcm_currencymembertree"),
    Process("Process", "bcm_processmembertree"),
    AuditTrail("AuditTrail", "bcm_audittrialmembertree"),
    ChangeType("ChangeType", "bcm_changetypemembertree"),
    InternalCompany("InternalCompany", "bcm_icmembertree");

    private final String number;
    private final String memberTreemodel;

    SysDimensionEnum(String number, String memberTreemodel) {
        this.number = number;
        this.memberTreemodel = memberTreemodel;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    /** The system dimension of that number; null for a dimension that is not a system one. */
    public static SysDimensionEnum getEnumByNumber(String number) {
        // The match is case-sensitive: "entity" or a custom dimension number returns null, and
        // callers must handle that before reading the member tree entity.
        for (SysDimensionEnum dimension : values()) {
            if (dimension.number.equals(number)) {
                return dimension;
            }
        }
        return null;
    }

    public String getNumber() {
        return number;
    }
}
