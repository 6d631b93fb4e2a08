// Stand-in for the other application's module (epbs): the dimension types, by the short number of bcm_dimension.
package kd.epm.epbs.common.enums.model;

public enum DimTypeEnum {

    Entity("E", false),
    Account("A", true),
    Period("P", false),
    Year("Y", false),
    Scenario("S", false),
    Currency("C", false),
    Process("PR", false),
    AuditTrail("AT", false),
    ChangeType("CT", false),
    InternalCompany("IC", false),
    Custom("U", false);

    private final String shortNumber;
    private final boolean dataType;

    DimTypeEnum(String shortNumber, boolean dataType) {
        this.shortNumber = shortNumber;
        this.dataType = dataType;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    /** Whether the members of this type carry a data type. */
    public boolean hasDataType() {
        return dataType;
    }
}
