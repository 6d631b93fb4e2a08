/*
 * Each instance is fixed to one model, cslscheme, scenario and year. doHandleLoadOrg picks the
 * change cases that match those four, the period scope, the org numbers and the user's
 * permissions, then applies them one by one in case number order. Applying a case replaces the
 * ratio relation of its investor and org in its period with a new direct relation at the case's
 * ratio. Every case applied adds one message to the returned ResultBox, and the indirect and total
 * ratios of other pairs are not touched here.
 */
package kd.fi.bcm.business.invest.changecase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.check.CheckUtil;
import kd.fi.bcm.business.invest.api.helper.InvRelationSearchHelper;
import kd.fi.bcm.business.scheme.DimensionScope;
import kd.fi.bcm.common.model.ResultBox;
import kd.fi.bcm.common.util.ObjectSerialUtil;

/**
 * Applies org change cases (bcm_invchangecaseentity {model, number, templatecatalog, distributeentry: the org
 * views, sceneentry: the scenarios, entity: the org changed, investor, year, period: when it takes effect,
 * ratio: the investor's share after the change}) to the ratio relations (bcm_invrelation) of the period.
 */
public class InvCasePageDimLoadOrgService {

    /**
     * Scope codes: "0" means every matching case and "1" means only the caseIds passed in.
     */
    public enum CaseScopeEnum {
        ALL_CASE("0"),
        SELECTED("1");

        private final String code;

        CaseScopeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final Long model;
    /**
     * Compared against the distribution entries, so a case counts only if one of its
     * distributeentry rows names this cslscheme.
     */
    private final long cslschemeId;
    private final Long scene;
    private final Long year;

    public InvCasePageDimLoadOrgService(Long model, long cslschemeId, Long scene, Long year) {
        this.model = model;
        this.cslschemeId = cslschemeId;
        this.scene = scene;
        this.year = year;
    }

    /**
     * Applies the cases of the orgs that take effect in the periods of the scope (all the org view's cases, or
     * the selected ones), leaving out those the user may not reach; one message per case applied.
     */
    public ResultBox doHandleLoadOrg(String periodScope, Set<String> orgNumbers, Set<Long> caseIds, String scope,
            List<Long> noPermCaseIds) {
        // The period scope arrives serialized; only the member keys of its ranges are used, as the
        // set of period ids a case's period must fall in.
        DimensionScope periods = (DimensionScope) ObjectSerialUtil.deSerializedBytes(periodScope);
        QFilter filter = new QFilter("model", "=", model)
                .and("id", "in", CheckUtil.getApplySceneTmpls(model, scene, "bcm_invchangecaseentity"))
                .and("distributeentry.cslscheme", "=", cslschemeId).and("year", "=", year)
                .and("period", "in", periods.getMemRanges().keySet()).and("entity.number", "in", orgNumbers)
                .and("id", "not in", noPermCaseIds);
        // Any scope other than the SELECTED code, null included, adds no case id condition.
        if (CaseScopeEnum.SELECTED.getCode().equals(scope)) {
            filter.and("id", "in", caseIds);
        }
        ResultBox result = new ResultBox();
        for (DynamicObject changeCase : BusinessDataServiceHelper.load("bcm_invchangecaseentity",
                "id,number,entity,investor,period,ratio", filter.toArray(), "number")) {
            long period = changeCase.getLong("period");
            long investor = changeCase.getLong("investor.id");
            long investee = changeCase.getLong("entity.id");
            BigDecimal ratio = changeCase.getBigDecimal("ratio");
            // The pair's existing rows in the case's period are deleted first, so they do not
            // remain next to the new row.
            DeleteServiceHelper.delete("bcm_invrelation", new QFilter("model", "=", model).and("scenario", "=", scene)
                    .and("year", "=", year).and("period", "=", period).and("investor", "=", investor).and("investee", "=", investee).toArray());
            // Built by newRelation, so the new row has a direct and total ratio equal to the case
            // ratio and an indirect ratio of zero.
            SaveServiceHelper.save(new DynamicObject[] {InvRelationSearchHelper.newRelation(model, scene, year, period, investor, investee, ratio)});
            // The message holds the case number, the investor, the org and the ratio in plain
            // notation, for example 0.6 rather than 6E-1.
            result.addMessage(String.format(ResManager.loadKDString("变更方案%1$s：%2$s持有%3$s的比例调整为%4$s。",
                    "InvCasePageDimLoadOrgService_1", "fi-bcm-business", new Object[0]), changeCase.getString("number"),
                    changeCase.getString("investor.number"), changeCase.getString("entity.number"), ratio.toPlainString()));
        }
        return result;
    }
}
