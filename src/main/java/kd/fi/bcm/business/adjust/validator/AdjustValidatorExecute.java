/*
 * Validates a map of adjustment bills keyed by id against an ordered list of row validators, and
 * filters that map in place. Callers add the validators first, then call excute once with a
 * mutable map. The returned OperationResult counts every bill given, lists the passing ids and
 * carries one error per failing bill.
 */
package kd.fi.bcm.business.adjust.validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * Runs the row validators over the bills, in the order added. A bill that fails one is taken out
 * of the given map (so the caller goes on with the valid bills only) and gets an error info; the
 * others are the result's success ids.
 */
public class AdjustValidatorExecute<T extends Map<Long, AdjustDataBean<IDynamicObjectModel>>> {

    private final AdjustOperationContext ctx;
    private final List<AbstractAdjustRowValidator> validators = new ArrayList<>();

    public AdjustValidatorExecute(AdjustOperationContext ctx) {
        this.ctx = ctx;
    }

    public void addValidator(AbstractAdjustRowValidator validator) {
        validators.add(validator);
    }

    /**
     * The map must allow removal through its entry iterator. With no validators added, every bill
     * passes and the map is unchanged. Example: for bills 1, 2 and 3 where bill 2 fails, the bill
     * count is 3, the success ids are 1 and 3, and the map keeps only 1 and 3.
     */
    public OperationResult excute(T data) {
        OperationResult op = new OperationResult();
        // Counted before the loop, so the count still includes bills removed below.
        op.setBillCount(data.size());
        for (Iterator<Map.Entry<Long, AdjustDataBean<IDynamicObjectModel>>> it = data.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, AdjustDataBean<IDynamicObjectModel>> bill = it.next();
            // The stream is lazy and findFirst short-circuits, so validators after the first
            // failing one are never called for this bill, and only its first message is kept.
            String error = validators.stream().map(v -> v.validate(ctx, bill.getValue())).filter(e -> e != null).findFirst().orElse(null);
            if (error == null) {
                op.getSuccessPkIds().add(bill.getKey());
            } else {
                op.addErrorInfo(new OperateErrorInfo(bill.getKey(), error));
                // Removing through the iterator rather than the map avoids a
                // ConcurrentModificationException during the loop.
                it.remove();
            }
        }
        return op;
    }
}
