package kd.fi.bcm.business.mergecontrol;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.common.enums.ProgressStatusEnum;
import kd.fi.bcm.common.model.ResultBox;

/**
 * The merge control over the merge progress records (bcm_mergeprogress).
 */
public class MergeControlService {

    private static final MergeControlService INSTANCE = new MergeControlService();

    public static MergeControlService getInstance() {
        return INSTANCE;
    }

    /** Fails while a merge of the same org, period and scope has a progress record in no end state. */
    public ResultBox checkOnProcessing(FixedItem fixedItem, int mergeScope) {
        QFilter filter = new QFilter("model", "=", fixedItem.getModelId()).and("scenario", "=", fixedItem.getScenarioId())
                .and("year", "=", fixedItem.getFyId()).and("period", "=", fixedItem.getPeriodId())
                .and("org", "=", fixedItem.getOrg().getId()).and("mergescope", "=", mergeScope)
                .and("fstatus", "not in", Arrays.asList(ProgressStatusEnum.SUCCESS.getCode(), ProgressStatusEnum.FAIL.getCode(),
                        ProgressStatusEnum.TERMINATION.getCode()));
        if (QueryServiceHelper.exists("bcm_mergeprogress", filter.toArray())) {
            return ResultBox.fail(String.format(ResManager.loadKDString("组织“%s”正在合并，请稍后再试。", "MergeControlService_2",
                    "fi-bcm-business"), fixedItem.getOrg().getNumber()));
        }
        return ResultBox.success();
    }
}
