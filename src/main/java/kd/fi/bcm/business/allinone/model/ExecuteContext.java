/*
 * Holds the inputs of one merge run: the fixed members, the merge condition and a flag for the
 * merge-sum step.
 */
package kd.fi.bcm.business.allinone.model;

import kd.fi.bcm.business.mergecontrol.MergeCondition;
import kd.fi.bcm.business.model.FixedItem;

/**
 * What a merge run works on (model, scenario, year, period, org) and which of its steps run.
 */
public class ExecuteContext {

    private final FixedItem fixedItem;
    private final MergeCondition mergeCondition;
    /**
     * False unless set; MergeSumExecuteService.executeService returns at once while it is false.
     */
    private boolean mergeSum;

    public ExecuteContext(FixedItem fixedItem, MergeCondition mergeCondition) {
        this.fixedItem = fixedItem;
        this.mergeCondition = mergeCondition;
    }

    public FixedItem getFixedItem() {
        return fixedItem;
    }

    public MergeCondition getMergeCondition() {
        return mergeCondition;
    }

    public boolean isMergeSum() {
        return mergeSum;
    }

    public void setMergeSum(boolean mergeSum) {
        this.mergeSum = mergeSum;
    }
}
