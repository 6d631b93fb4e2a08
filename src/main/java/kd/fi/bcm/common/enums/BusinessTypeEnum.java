/*
 * Each business type carries the process member number its bills post to. CAdj and EJE are the
 * ones OrgRelaProcessMembPool treats as org-relation processes.
 */
package kd.fi.bcm.common.enums;

/**
 * The business types of adjustment bills and the process member each one posts to.
 */
public enum BusinessTypeEnum {

    RPTADJ("IRAdj"),
    CONADJ("CAdj"),
    ELIM("EJE");

    private final String processNumber;

    BusinessTypeEnum(String processNumber) {
        this.processNumber = processNumber;
    }

    public String getProcessNumber() {
        return processNumber;
    }

    public static BusinessTypeEnum searchByName(String name) {
        for (BusinessTypeEnum type : values()) {
            // Matches the constant name, such as ELIM, not the process number EJE.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
