// Stand-in for the check formula engine: a check formula (bcm_chkformula) of a checked template
// compares the cube value of its left account with that of its right account for the context's
// org, scenario, year, period and currency; it passes when the two are equal.
package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import host.CubeStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;
import kd.fi.bcm.common.util.LongUtil;

public class ChkCheckServiceHelper {

    /** (formula id, org id) -> result, for the formulas of the templates in "batchChkTmp". */
    public static Map<Pair<Long, Long>, CheckResultenum> check(ICalContext ctx, boolean isBatch) {
        CalContext context = (CalContext) ctx;
        Map<Pair<Long, Long>, CheckResultenum> results = new HashMap<>();
        QueryServiceHelper.query("bcm_chkformula", "id,leftaccount,rightaccount", new QFilter[] {
                new QFilter("model.number", "=", context.getModel()),
                new QFilter("template.number", "in", Arrays.asList(((String) context.getProperty("batchChkTmp")).split(",")))})
                .forEach(formula -> results.put(Pair.onePair(formula.getLong("id"), LongUtil.toLong(context.getProperty("originalOrgId"))),
                        value(context, formula.getString("leftaccount")).compareTo(value(context, formula.getString("rightaccount"))) == 0
                                ? CheckResultenum.SUCCESS : CheckResultenum.FAIL));
        return results;
    }

    private static BigDecimal value(CalContext context, String account) {
        Map<String, String> members = new HashMap<>();
        members.put("Entity", context.getOrg());
        members.put("Scenario", context.getScene());
        members.put("Year", context.getYear());
        members.put("Period", context.getPeriod());
        members.put("Currency", context.getCurrency());
        members.put("Account", account);
        return CubeStore.sum(context.getModel(), members);
    }
}
