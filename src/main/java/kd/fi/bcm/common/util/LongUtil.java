package kd.fi.bcm.common.util;

import kd.epm.epbs.common.util.IDUtils;

public class LongUtil {

    public static long toLong2(Object value) {
        return IDUtils.toLong2(value);
    }
}
