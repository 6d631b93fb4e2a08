package kd.fi.bcm.business.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Report templates (bcm_templateentity). The versions of a template share its group and count up
 * in versionnumber; a version is in force from its effective year and period (effectiveyear,
 * effectiveperiod; none: always) until a later version starts.
 */
public class TemplateUtil {

    private static final String TEMPLATE = "bcm_templateentity";

    /** (period id, template id) to the version in force then; no cell where none is. */
    public static Table<Long, Long, Long> getRightTplIdByVBatchPeriod(Long modelId, Long yearId, List<Long> periodIds,
            List<Long> templateIds, boolean flag) {
        Table<Long, Long, Long> versions = HashBasedTable.create();
        for (Long periodId : periodIds) {
            getRightTplIdByVersioned(modelId, yearId, periodId, new HashSet<>(templateIds))
                    .forEach((templateId, versionId) -> versions.put(periodId, templateId, versionId));
        }
        return versions;
    }

    public static DynamicObjectCollection getTempByNumber(List<String> numbers, long modelId, String fields) {
        return QueryServiceHelper.query(TEMPLATE, fields, new QFilter("model", "=", modelId).and("number", "in", numbers).toArray());
    }

    /** Template id to the id of its version in force in that year and period; a template with none is left out. */
    public static Map<Long, Long> getRightTplIdByVersioned(long modelId, Long fyId, Long periodId, Set<Long> templateIds) {
        String fy = MemberReader.findFyMemberById(modelId, fyId).getNumber();
        String period = MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
        Map<Long, Long> versions = new HashMap<>();
        String fields = "id,group,versionnumber,effectiveyear.number,effectiveperiod.number";
        for (DynamicObject template : QueryServiceHelper.query(TEMPLATE, fields, new QFilter("id", "in", templateIds).toArray())) {
            QFilter sameGroup = template.getLong("group") == 0 ? new QFilter("id", "=", template.getLong("id"))
                    : new QFilter("model", "=", modelId).and("group", "=", template.getLong("group"));
            DynamicObject inForce = null;
            for (DynamicObject version : QueryServiceHelper.query(TEMPLATE, fields, sameGroup.toArray(), "versionnumber")) {
                String from = version.getString("effectiveyear.number");
                String fromPeriod = version.getString("effectiveperiod.number");
                if (from == null || from.compareTo(fy) < 0
                        || from.equals(fy) && (fromPeriod == null || fromPeriod.compareTo(period) <= 0)) {
                    inForce = version;
                }
            }
            if (inForce != null) {
                versions.put(template.getLong("id"), inForce.getLong("id"));
            }
        }
        return versions;
    }
}
