/*
 * An immutable pass or fail flag with a message, built only through success or fail; toString
 * renders both fields as fastjson JSON.
 */
package kd.fi.bcm.business.invest.api.dto;

import com.alibaba.fastjson.JSON;

public class InvResultDTO {

    private final boolean success;
    private final String message;

    private InvResultDTO(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static InvResultDTO success(String message) {
        return new InvResultDTO(true, message);
    }

    public static InvResultDTO fail(String message) {
        return new InvResultDTO(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
