package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.business.chkcheck.model.ChkFormulaModel;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;

public class ChkCheckServiceHelper {

    /** The account members the formulas name, by dimension number and member id. */
    public static Map<String, Map<Long, DynamicObject>> getMemberData(DynamicObject[] formulas) {
        Set<Long> models = new HashSet<>();
        Set<String> numbers = new HashSet<>();
        for (DynamicObject formula : formulas) {
            models.add(formula.getLong("model_id"));
            numbers.addAll(ChkFormulaModel.parseMembers(formula.getString("lformula")));
            numbers.addAll(ChkFormulaModel.parseMembers(formula.getString("rformula")));
        }
        Map<Long, DynamicObject> accounts = new HashMap<>();
        for (DynamicObject account : BusinessDataServiceHelper.load("bcm_accountmembertree", "id,number",
                new QFilter("model", "in", models).and("number", "in", numbers).toArray())) {
            accounts.put(account.getLong("id"), account);
        }
        Map<String, Map<Long, DynamicObject>> memberMap = new HashMap<>();
        memberMap.put("Account", accounts);
        return memberMap;
    }

    /** Registers the formulas with the calculation, which puts their results into out. */
    public static void addFormulaResultModel(CalculateService service, List<ChkFormulaModel> formulas, List<ChkResultModel> out) {
        formulas.forEach(formula -> service.addFormula(formula, out));
    }

    public static String getFulllformula(CalculateService service, CalContext ctx, ChkResultModel result) {
        return fullFormula(ctx, result.getFormula().getLeft());
    }

    public static String getFullrformula(CalculateService service, CalContext ctx, ChkResultModel result) {
        return fullFormula(ctx, result.getFormula().getRight());
    }

    private static String fullFormula(CalContext ctx, List<String> accounts) {
        return accounts.stream().map(account -> String.format("V(Entity=%s,Scenario=%s,Year=%s,Period=%s,Account=%s)",
                ctx.getOrg(), ctx.getScene(), ctx.getYear(), ctx.getPeriod(), account)).collect(Collectors.joining("+"));
    }
}
