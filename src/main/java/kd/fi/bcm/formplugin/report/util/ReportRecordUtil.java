/*
 * Moves report records between statuses. getReportParamForEPM builds a parameter map, and
 * executeReportStatusToEPM takes that map with a "Status" entry added. For each template id it
 * looks up the matching bcm_reportentity row and saves the new status only when FROM allows the
 * move from the row's current status. Failures do not stop the loop; they are collected in the
 * returned map, so one call may change some reports and fail others.
 */
package kd.fi.bcm.formplugin.report.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.dimension.helper.OrgCurrencyServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.CurrencyEnum;
import kd.fi.bcm.common.enums.ReportStatusEnum;

/**
 * The report records (bcm_reportentity) of an org per template, scenario, year, period and
 * currency, and their status changes.
 */
public class ReportRecordUtil {

    /** The statuses a report may come from, per status it goes to. */
    private static final Map<String, List<String>> FROM = new HashMap<>();

    static {
        // Allowed moves: to COMPLETE from UNWEAVE or BACK, to COMMIT from COMPLETE, and to BACK
        // from COMPLETE or COMMIT; e.g. a COMMIT report may go to BACK but not straight to
        // COMPLETE.
        FROM.put(ReportStatusEnum.COMPLETE.status(),
                Arrays.asList(ReportStatusEnum.UNWEAVE.status(), ReportStatusEnum.BACK.status()));
        FROM.put(ReportStatusEnum.COMMIT.status(), Arrays.asList(ReportStatusEnum.COMPLETE.status()));
        FROM.put(ReportStatusEnum.BACK.status(),
                Arrays.asList(ReportStatusEnum.COMPLETE.status(), ReportStatusEnum.COMMIT.status()));
    }

    /**
     * Builds the map that executeReportStatusToEPM reads. It has no "Status" key, so the caller
     * must add one; otherwise the status call returns empty lists and changes nothing.
     * TemplateReports is stored as given, and only its values, the template ids, are read later.
     */
    public static Map<String, Object> getReportParamForEPM(Long modelId, Long yearId, Long scenarioId, Long periodId,
            Long currencyId, Long orgId, Long cslSchemeId, Map<String, Long> templateIdStr2Id, boolean isMerge) {
        Map<String, Object> param = new HashMap<>();
        param.put("ModelId", modelId);
        param.put("YearId", yearId);
        param.put("ScenarioId", scenarioId);
        param.put("PeriodId", periodId);
        param.put("CurrencyId", currencyId);
        param.put("EntityId", orgId);
        param.put("CslSchemeId", cslSchemeId);
        param.put("TemplateReports", templateIdStr2Id);
        return param;
    }

    /**
     * Sets each template's report of the org to param "Status" (nothing for a null status). A
     * placeholder currency (EC, DC) means the org's own currency. A report that does not exist, or
     * whose status may not go to the new one, is left and named in "failReports" (template numbers)
     * with its text in "message".
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> executeReportStatusToEPM(Map<String, Object> param, Object view) {
        List<String> failReports = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        result.put("failReports", failReports);
        result.put("message", messages);
        // Status must be one of FROM's keys (COMPLETE, COMMIT, BACK), because FROM.get is used
        // below without a check.
        String status = (String) param.get("Status");
        if (status == null) {
            return result;
        }
        // These unbox straight to long, so ModelId and EntityId must be present as Long values; a
        // missing key or an Integer fails here.
        long modelId = (Long) param.get("ModelId");
        long orgId = (Long) param.get("EntityId");
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(param.get("CurrencyId"), "bcm_currencymembertree");
        // EC and DC placeholder numbers are swapped for the org's default currency, so the report
        // lookup uses the org's real currency row.
        if (currency != null && (CurrencyEnum.EC.number.equals(currency.getString("number"))
                || CurrencyEnum.DC.number.equals(currency.getString("number")))) {
            currency = OrgCurrencyServiceHelper.getOrgDefaultCurrency(modelId, orgId, "DC");
        }
        String orgNumber = MemberReader.findEntityMemberById(modelId, orgId).getNumber();
        for (Long templateId : ((Map<String, Long>) param.get("TemplateReports")).values()) {
            // Matches at most one report per template on model, scenario, year, period, currency,
            // org and template.
            DynamicObject report = BusinessDataServiceHelper.loadSingle("bcm_reportentity", new QFilter[] {
                    new QFilter("model", "=", modelId), new QFilter("scene", "=", param.get("ScenarioId")),
                    new QFilter("fyear", "=", param.get("YearId")), new QFilter("period", "=", param.get("PeriodId")),
                    new QFilter("currency", "=", currency == null ? 0L : currency.getLong("id")),
                    new QFilter("entity", "=", orgId), new QFilter("template", "=", templateId)});
            // A missing report and a disallowed move give the same message; the template number is
            // loaded only on this path, to name the report.
            if (report == null || !FROM.get(status).contains(report.getString("reportstatus"))) {
                String template = BusinessDataServiceHelper.loadSingle(templateId, "bcm_templateentity").getString("number");
                failReports.add(template);
                // The text is a localized resource string with the org number as %1$s and the
                // template number as %2$s.
                messages.add(String.format(ResManager.loadKDString("组织“%1$s”的报表“%2$s”未编制或当前状态不能执行此操作。",
                        "ReportRecordUtil_0", "fi-bcm-formplugin"), orgNumber, template));
                continue;
            }
            // Each report is saved on its own as soon as it passes, so an exception on a later
            // template leaves the earlier reports already changed.
            report.set("reportstatus", status);
            SaveServiceHelper.save(new DynamicObject[] {report});
        }
        return result;
    }

    /** The report fields a check reads. */
    public static String getSelector() {
        // The ids and numbers of the template and entity plus the status, as a comma-separated
        // field list for a load call.
        return "id,template,template.id,template.number,entity,entity.id,reportstatus";
    }
}
