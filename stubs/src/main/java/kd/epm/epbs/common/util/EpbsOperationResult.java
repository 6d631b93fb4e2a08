// Stand-in for the other application's module: the result of a call, with success flag and message.
package kd.epm.epbs.common.util;

public class EpbsOperationResult<T> {

    private boolean success;
    private String msg;
    private T data;

    public EpbsOperationResult() {
    }

    public EpbsOperationResult(boolean success, String msg, T data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
