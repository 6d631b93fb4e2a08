// Stand-in for the other application's module (epbs): date arithmetic.
package kd.epm.epbs.common.util;

import java.util.Date;

public class DateTimeUtils {

    public static Date addMinute(Date date, long minutes) {
        return new Date(date.getTime() + minutes * 60_000L);
    }
}
