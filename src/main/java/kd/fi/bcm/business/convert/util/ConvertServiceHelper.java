/*
 * Tells whether a currency number names an actual currency rather than nothing or one of the
 * placeholder numbers EC, DC and PC.
 */
package kd.fi.bcm.business.convert.util;

import java.util.Arrays;

import kd.fi.bcm.fel.common.StringUtils;

/**
 * Conversion currencies.
 */
public class ConvertServiceHelper {

    /** True for a real currency code, false for none or a placeholder (EC, DC, PC). */
    public static boolean isEffectPcNumber(String currencyNumber) {
        return !StringUtils.isBlank(currencyNumber) && !Arrays.asList("EC", "DC", "PC").contains(currencyNumber);
    }
}
