/*
 * Holds nested constants for these logs; the Operation enum has one value, ACCESS.
 */
package kd.fi.bcm.common.constant.invest.invsheet;

public class InvLimSheetLogConstant {

    /** The operation an elimination sheet log records. */
    public enum Operation {
        ACCESS
    }
}
