package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.check.CheckParam;
import kd.fi.bcm.business.check.helper.CheckServiceHelper;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Reconciliation checks: each check formula (bcm_chkformula) of the checked templates compares its
 * left account with its right account through the check-formula engine, at the context's org,
 * scenario, year, period and currency.
 */
public class ChkCheckServiceHelper {

    /** (formula id, org id) -> result, for the formulas of the templates in "batchChkTmp". */
    public static Map<Pair<Long, Long>, CheckResultenum> check(ICalContext ctx, boolean isBatch) {
        CalContext context = (CalContext) ctx;
        Map<String, String> pov = new HashMap<>();
        pov.put("Entity", context.getOrg());
        pov.put("Scenario", context.getScene());
        pov.put("Year", context.getYear());
        pov.put("Period", context.getPeriod());
        pov.put("Currency", context.getCurrency());
        Long orgId = LongUtil.toLong(context.getProperty("originalOrgId"));
        Map<Pair<Long, Long>, CheckResultenum> results = new HashMap<>();
        QueryServiceHelper.query("bcm_chkformula", "id,leftaccount,rightaccount", new QFilter[] {
                new QFilter("model.number", "=", context.getModel()),
                new QFilter("template.number", "in", Arrays.asList(((String) context.getProperty("batchChkTmp")).split(",")))})
                .forEach(formula -> results.put(Pair.onePair(formula.getLong("id"), orgId),
                        CheckServiceHelper.check(new CheckParam(context.getModel(), pov, "Account",
                                Collections.singleton(formula.getString("leftaccount")),
                                Collections.singleton(formula.getString("rightaccount")))).isSuccess()
                                ? CheckResultenum.SUCCESS : CheckResultenum.FAIL));
        return results;
    }
}
