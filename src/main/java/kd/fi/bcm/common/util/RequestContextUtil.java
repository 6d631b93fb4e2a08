/*
 * Switches the current request's user to the id given as decimal text.
 */
package kd.fi.bcm.common.util;

import kd.bos.context.RequestContext;

public class RequestContextUtil {

    public static void resetContext(String userId) {
        // Text that is not a number throws NumberFormatException.
        RequestContext.get().setCurrUserId(Long.parseLong(userId));
    }
}
