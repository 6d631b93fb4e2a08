/*
 * Runs a model's reconciliation checks and prepares cross-check formulas for the calculation
 * service. check builds one point of view from the calculation context, reads the formulas of the
 * named templates and maps each to SUCCESS or FAIL through CheckServiceHelper. getMemberData loads
 * the accounts that ChkFormulaModel.loadDynaObj2Model filters against. The full-formula methods
 * spell a side out as V(...) terms of the context's members.
 */
package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.check.CheckParam;
import kd.fi.bcm.business.check.helper.CheckServiceHelper;
import kd.fi.bcm.business.chkcheck.model.ChkFormulaModel;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.formula.calculate.CalculateService;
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
        // The cast requires a CalContext; any other ICalContext fails with a ClassCastException.
        CalContext context = (CalContext) ctx;
        Map<String, String> pov = new HashMap<>();
        pov.put("Entity", context.getOrg());
        pov.put("Scenario", context.getScene());
        pov.put("Year", context.getYear());
        pov.put("Period", context.getPeriod());
        pov.put("Currency", context.getCurrency());
        // Read once, so every result key of a call pairs a formula id with the same org id.
        Long orgId = LongUtil.toLong(context.getProperty("originalOrgId"));
        Map<Pair<Long, Long>, CheckResultenum> results = new HashMap<>();
        // batchChkTmp must hold template numbers separated by commas, such as "T1,T2"; parts are
        // not trimmed, so "T1, T2" looks for " T2". Each formula compares its single left account
        // with its single right account, with all other dimensions fixed by pov; equal sums give
        // SUCCESS.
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

    /** The account members the formulas name, by dimension number and member id. */
    public static Map<String, Map<Long, DynamicObject>> getMemberData(DynamicObject[] formulas) {
        // Gathers the model ids and the account numbers of both sides across all formulas, so that
        // one load covers them.
        Set<Long> models = new HashSet<>();
        Set<String> numbers = new HashSet<>();
        for (DynamicObject formula : formulas) {
            models.add(formula.getLong("model_id"));
            numbers.addAll(ChkFormulaModel.parseMembers(formula.getString("lformula")));
            numbers.addAll(ChkFormulaModel.parseMembers(formula.getString("rformula")));
        }
        Map<Long, DynamicObject> accounts = new HashMap<>();
        // The filter matches any listed model with any listed number, so an account of one
        // formula's model can come back for another formula's number too.
        for (DynamicObject account : BusinessDataServiceHelper.load("bcm_accountmembertree", "id,number",
                new QFilter("model", "in", models).and("number", "in", numbers).toArray())) {
            accounts.put(account.getLong("id"), account);
        }
        Map<String, Map<Long, DynamicObject>> memberMap = new HashMap<>();
        // Only the "Account" key is filled, which is the key loadDynaObj2Model reads.
        memberMap.put("Account", accounts);
        return memberMap;
    }

    /** Registers the formulas with the calculation, which puts their results into out. */
    public static void addFormulaResultModel(CalculateService service, List<ChkFormulaModel> formulas, List<ChkResultModel> out) {
        // Every formula is added with the same out list.
        formulas.forEach(formula -> service.addFormula(formula, out));
    }

    public static String getFulllformula(CalculateService service, CalContext ctx, ChkResultModel result) {
        return fullFormula(ctx, result.getFormula().getLeft());
    }

    public static String getFullrformula(CalculateService service, CalContext ctx, ChkResultModel result) {
        return fullFormula(ctx, result.getFormula().getRight());
    }

    private static String fullFormula(CalContext ctx, List<String> accounts) {
        // Example: org O1, scene S, year FY, period P1 and accounts A and B give
        // V(Entity=O1,Scenario=S,Year=FY,Period=P1,Account=A)+V(Entity=O1,Scenario=S,Year=FY,Period=P1,Account=B);
        // an empty side gives an empty string.
        return accounts.stream().map(account -> String.format("V(Entity=%s,Scenario=%s,Year=%s,Period=%s,Account=%s)",
                ctx.getOrg(), ctx.getScene(), ctx.getYear(), ctx.getPeriod(), account)).collect(Collectors.joining("+"));
    }
}
