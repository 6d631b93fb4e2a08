/*
 * Looks up the numbers of the bill head's scenario, year and period members in the operation's
 * model, then asks the lock-scope service whether that combination is archived. An archived
 * combination yields a message naming the bill and the three members.
 */
package kd.fi.bcm.business.adjust.validator.DynamicRowValidator;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.validator.AbstractAdjustRowValidator;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;

/**
 * Refuses a bill whose scenario, year and period have an archived staged lock.
 */
public class AdjustCheckArchiveStatusRowValidator extends AbstractAdjustRowValidator {

    @Override
    public String validate(AdjustOperationContext ctx, AdjustDataBean<IDynamicObjectModel> bean) {
        IDynamicObjectModel head = bean.getHead();
        long modelId = ctx.getModelId();
        // The archive lookup takes member numbers, so each head id is first resolved through
        // MemberReader within the same model.
        String sceneNum = MemberReader.findScenaMemberById(modelId, head.getLong("scenario")).getNumber();
        String yearNum = MemberReader.findFyMemberById(modelId, head.getLong("year")).getNumber();
        String periodNum = MemberReader.findPeriodMemberById(modelId, head.getLong("period")).getNumber();
        if (LockScopeServiceHelper.isExistArchiving(modelId, sceneNum, yearNum, periodNum)) {
            // Placeholders in order: bill number, scenario number, year number, period number.
            return String.format(ResManager.loadKDString("分录%1$s所在的情景%2$s、财年%3$s、期间%4$s已归档。", "AdjustCheckArchiveStatusRowValidator_0",
                    "fi-bcm-business", new Object[0]), head.getString("number"), sceneNum, yearNum, periodNum);
        }
        return null;
    }
}
