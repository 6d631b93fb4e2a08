/*
 * Upserts shareholdings given by number. Each entry is resolved to ids, checked, matched against
 * an existing row for its model, investor and investee, and given its new ratio. Nothing is
 * written until every entry passes; then all rows go out in one save, and the result reports how
 * many were saved.
 */
package kd.fi.bcm.business.invest.api.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.invest.api.dto.InvResultDTO;
import kd.fi.bcm.business.invest.api.dto.InvShareRelaDTO;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Shareholdings, rows of bcm_invsharerela {model, investor, investee, shareratio}; one row per investor
 * and investee of a model.
 */
public class InvShareRelaHelper {

    /** Saves all the shareholdings, or none when one names an unknown model or org or has no ratio. */
    public static InvResultDTO save(List<InvShareRelaDTO> dtos) {
        List<DynamicObject> rows = new ArrayList<>(dtos.size());
        for (InvShareRelaDTO dto : dtos) {
            Long modelId = MemberReader.findModelIdByNum(dto.getModelNum());
            Long investor = MemberReader.findEntityMemberByNum(dto.getModelNum(), dto.getInvestorNum()).getId();
            Long investee = MemberReader.findEntityMemberByNum(dto.getModelNum(), dto.getInvesteeNum()).getId();
            BigDecimal ratio = dto.getShareRatio();
            // Any bad entry returns at once, before the save, so earlier valid entries are
            // discarded too; the message names the failing investor and investee numbers.
            if (modelId == 0 || investor == 0 || investee == 0 || ratio == null) {
                return InvResultDTO.fail(String.format(ResManager.loadKDString("持股关系%1$s-%2$s的模型、组织或持股比例有误。",
                        "InvShareRelaHelper_1", "fi-bcm-business", new Object[0]), dto.getInvestorNum(), dto.getInvesteeNum()));
            }
            // Looks up the existing row for this exact model, investor and investee; when there is
            // none, a new row is built with those keys.
            DynamicObject row = BusinessDataServiceHelper.loadSingle("bcm_invsharerela", "id", new QFilter("model", "=", modelId)
                    .and("investor", "=", investor).and("investee", "=", investee).toArray());
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject("bcm_invsharerela");
                row.set("model", modelId);
                row.set("investor", investor);
                row.set("investee", investee);
            }
            // Replaces the ratio whether the row is new or found, so 0.35 overwrites a saved 0.30.
            row.set("shareratio", ratio);
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        // The count covers every entry in the list, new and updated alike.
        return InvResultDTO.success(String.format(ResManager.loadKDString("已保存%s条持股关系。", "InvShareRelaHelper_2",
                "fi-bcm-business", new Object[0]), rows.size()));
    }
}
