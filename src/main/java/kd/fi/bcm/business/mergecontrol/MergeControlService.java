package kd.fi.bcm.business.mergecontrol;

import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.model.FixedItem;

public class MergeControlService {

    private static final MergeControlService INSTANCE = new MergeControlService();

    public static MergeControlService getInstance() {
        return INSTANCE;
    }

    public MergeCondition defaultMergeCondition() {
        return new MergeCondition();
    }

    public ExecuteContext fillExecuteContextForTask(FixedItem fixedItem, MergeCondition mergeCondition) {
        return new ExecuteContext(fixedItem, mergeCondition);
    }
}
