package kd.fi.bcm.business.mergecontrol;

/**
 * Options of a merge run.
 */
public class MergeCondition {
}
