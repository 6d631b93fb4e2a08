package kd.fi.bcm.business.mergecontrol;

/**
 * Options of a merge run; callers here pass none.
 */
public class MergeCondition {
}
