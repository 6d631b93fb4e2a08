// Stand-in for the host platform: the result of an operation over several bills (success flag,
// message, bill count, the ids that went through and one error info per failed bill).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private int billCount;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    /** Adds the other result's ids, error infos and bill count; its failure and message carry over. */
    public void mergeOperateResult(OperationResult other) {
        if (other == null) {
            return;
        }
        successPkIds.addAll(other.successPkIds);
        allErrorInfo.addAll(other.allErrorInfo);
        billCount += other.billCount;
        success = success && other.success;
        if (message == null || message.isEmpty()) {
            message = other.message;
        }
    }
}
