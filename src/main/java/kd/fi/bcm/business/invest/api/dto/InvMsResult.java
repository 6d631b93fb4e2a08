/*
 * Carries the outcome of an investment service call as a success flag, a code and a message taken
 * from one ResultEnum, plus optional data. Instances come only from success() or fail().
 * setMessage and setData return the same object, so calls chain, as in
 * fail(PARAM_ERROR).setMessage(text).
 */
package kd.fi.bcm.business.invest.api.dto;

import com.alibaba.fastjson.JSON;

/**
 * The result the investment services send back: a code, a message and the data.
 */
public class InvMsResult {

    /**
     * Codes are strings: "0" for success, "1" for a parameter error and "2" for a business
     * exception; each message is the default until setMessage replaces it.
     */
    public enum ResultEnum {
        SUCCESS("0", "success"),
        PARAM_ERROR("1", "param error"),
        BUSINESS_EXCEPTION("2", "business exception");

        private final String code;
        private final String message;

        ResultEnum(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private boolean success;
    private String code;
    private String message;
    private Object data;

    private InvMsResult(ResultEnum result) {
        // The flag is derived from the enum, so fail(ResultEnum.SUCCESS) still yields a successful
        // result.
        this.success = result == ResultEnum.SUCCESS;
        this.code = result.code;
        this.message = result.message;
    }

    public static InvMsResult success() {
        return new InvMsResult(ResultEnum.SUCCESS);
    }

    public static InvMsResult fail(ResultEnum result) {
        return new InvMsResult(result);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public InvMsResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public Object getData() {
        return data;
    }

    public InvMsResult setData(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so the JSON holds success, code, message and
        // data.
        return JSON.toJSONString(this);
    }
}
