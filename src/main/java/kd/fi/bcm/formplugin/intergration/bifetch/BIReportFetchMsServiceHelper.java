/*
 * Lists report templates for BI clients in two shapes: per model, or per model and org, where only
 * templates distributed to that org count. Both overloads read bcm_templateentity through
 * templatesOf, sorted by number. The nested maps keep the caller's model and org order.
 */
package kd.fi.bcm.formplugin.intergration.bifetch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.util.TemplateDistributionOrgUtil;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * The report templates of models for BI clients.
 */
public class BIReportFetchMsServiceHelper {

    /** Model number to its templates, each {id, number, name}. */
    public Map<String, Object> getTemplates(List<String> modelNumbers) {
        Map<String, Object> templates = new LinkedHashMap<>();
        for (String modelNumber : modelNumbers) {
            List<Map<String, Object>> rows = new ArrayList<>();
            // A null id set means no id filter, so every template of the model is listed.
            for (DynamicObject template : templatesOf(modelNumber, null)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", template.getLong("id"));
                row.put("number", template.getString("number"));
                row.put("name", template.getString("name"));
                rows.add(row);
            }
            templates.put(modelNumber, rows);
        }
        return templates;
    }

    /** Model number to org number to the templates distributed to that org (number to name). */
    public Map<String, Map<String, Map<String, String>>> getTemplates(Map<String, List<String>> modelOrgNumbers) {
        Map<String, Map<String, Map<String, String>>> templates = new LinkedHashMap<>();
        modelOrgNumbers.forEach((modelNumber, orgNumbers) -> {
            // The model id is resolved once per model and reused for every org of that model.
            long modelId = MemberReader.findModelIdByNum(modelNumber);
            Map<String, Map<String, String>> byOrg = new LinkedHashMap<>();
            for (String orgNumber : orgNumbers) {
                IDNumberTreeNode org = MemberReader.findEntityMemberByNum(modelNumber, orgNumber);
                Set<Long> templateIds = new HashSet<>();
                // Distribution is asked for the model's dispensed templates, restricted to this
                // single org. Only the template ids in the answer are kept; the org sets are
                // ignored.
                TemplateDistributionOrgUtil.getTemplate2OrgMapOfDispense(modelId,
                        TemplateDistributionOrgUtil.getDispenseTemplateIds(modelId), Set.of(org.getId()))
                        .forEach((templateId, orgIds) -> templateIds.add(templateId));
                Map<String, String> orgTemplates = new LinkedHashMap<>();
                // This is a number-to-name map, so templates that share a number would collapse,
                // keeping the last one in number order.
                templatesOf(modelNumber, templateIds).forEach(t -> orgTemplates.put(t.getString("number"), t.getString("name")));
                byOrg.put(orgNumber, orgTemplates);
            }
            templates.put(modelNumber, byOrg);
        });
        return templates;
    }

    private static List<DynamicObject> templatesOf(String modelNumber, Set<Long> templateIds) {
        // Templates are matched by model number, and a given id set narrows them further.
        QFilter filter = new QFilter("model.number", "=", modelNumber);
        if (templateIds != null) {
            filter.and("id", "in", templateIds);
        }
        return QueryServiceHelper.query("bcm_templateentity", "id,number,name", filter.toArray(), "number");
    }
}
