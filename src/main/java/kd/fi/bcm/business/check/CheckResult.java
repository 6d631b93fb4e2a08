/*
 * Holds the outcome of one check as a pass flag and a message.
 */
package kd.fi.bcm.business.check;

import java.io.Serializable;

public class CheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final String message;

    public CheckResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static CheckResult fail(String message) {
        return new CheckResult(false, message);
    }

    public static CheckResult ex(Exception e) {
        // The message is the exception's toString, usually its class name and message; a null
        // exception gives "null".
        return new CheckResult(false, String.valueOf(e));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
