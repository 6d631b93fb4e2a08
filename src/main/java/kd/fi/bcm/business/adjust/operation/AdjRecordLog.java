/*
 * Collects the per-bill outcome of an operation, possibly from several threads, into one
 * OperationResult and a success counter. A record may be bound with loadRecord before work starts.
 * endLog then writes the counts, the joined failure messages and a finished status into that
 * record.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The outcome of each bill of an operation; endLog writes the counts and the failures into the
 * operation record it was bound to.
 */
public class AdjRecordLog {

    private final OperationResult result = new OperationResult();
    /**
     * Successes are also counted atomically so they can be read without taking the object's lock.
     */
    private final AtomicInteger successConut = new AtomicInteger();
    private DynamicObject record;

    public void loadRecord(DynamicObject record, String callerClass) {
        this.record = record;
        // The bound record is stamped with the caller at once; it is saved only by endLog.
        record.set("caller", callerClass);
    }

    /**
     * success and fail share one lock, so each call raises billCount exactly once.
     */
    public synchronized void success(Object pk) {
        result.getSuccessPkIds().add(pk);
        result.setBillCount(result.getBillCount() + 1);
        successConut.incrementAndGet();
    }

    public synchronized void fail(Object pk, String message) {
        result.addErrorInfo(new OperateErrorInfo(pk, message));
        result.setBillCount(result.getBillCount() + 1);
    }

    public AtomicInteger getSuccessConut() {
        return successConut;
    }

    /**
     * Counts every success and fail call, so a bill reported twice counts twice.
     */
    public int getCount() {
        return result.getBillCount();
    }

    /**
     * Callers get a fresh result merged from this one rather than the live object.
     */
    public OperationResult toOperationResult() {
        OperationResult op = new OperationResult();
        op.mergeOperateResult(result);
        return op;
    }

    public void endLog() {
        // Without a bound record the outcome stays in memory only.
        if (record == null) {
            return;
        }
        record.set("successcount", successConut.get());
        // Failure messages are joined one per line.
        record.set("failedlog", result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n")));
        record.set("status", "finished");
        SaveServiceHelper.save(new DynamicObject[] {record});
    }
}
