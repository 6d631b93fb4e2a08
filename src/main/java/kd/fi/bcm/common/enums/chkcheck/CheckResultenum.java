/*
 * Holds the two outcomes one check formula can have: passing or failing.
 */
package kd.fi.bcm.common.enums.chkcheck;

/**
 * The result of one check formula.
 */
public enum CheckResultenum {

    SUCCESS,
    FAIL
}
