/*
 * Carries an overall boolean code, a message and a list of per-formula details. toString
 * serializes the whole object with fastjson, so the value of every public getter appears in the
 * text, details included.
 */
package kd.fi.bcm.common.api.chk;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * Result of the cross-check of an adjustment bill; its text form is the JSON of the whole result.
 */
public class BcmAdjustChkResult {

    private boolean code;
    private String message;
    /**
     * Null until setDetail is called; the list is stored as passed.
     */
    private List<BcmAdjustChkDetail> detail;

    public BcmAdjustChkResult(boolean code) {
        this.code = code;
    }

    public boolean isCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<BcmAdjustChkDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<BcmAdjustChkDetail> detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
