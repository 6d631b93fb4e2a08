/*
 * Declares a class with no fields or methods.
 */
package kd.fi.bcm.business.upgrade.adjust;

public class AdjustLayoutPermUpgradeService {
}
