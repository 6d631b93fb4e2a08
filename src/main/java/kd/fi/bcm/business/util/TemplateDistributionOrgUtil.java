/*
 * Reads bcm_templatedistribution for one model, giving either the set of distributed template ids
 * or, per template, the orgs it went to.
 */
package kd.fi.bcm.business.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Which report templates are distributed to which orgs: rows of bcm_templatedistribution
 * {model, template, org}.
 */
public class TemplateDistributionOrgUtil {

    private static final String DISTRIBUTION = "bcm_templatedistribution";

    public static Set<Long> getDispenseTemplateIds(long modelId) {
        Set<Long> templateIds = new HashSet<>();
        // A set drops repeats, so a template distributed to several orgs appears once.
        QueryServiceHelper.query(DISTRIBUTION, "template", new QFilter("model", "=", modelId).toArray())
                .forEach(row -> templateIds.add(row.getLong("template")));
        return templateIds;
    }

    /** Template id to the ids of the orgs it is distributed to; orgIds, when not empty, keeps only those orgs. */
    public static Map<Long, Set<Long>> getTemplate2OrgMapOfDispense(long modelId, Set<Long> templateIds, Set<Long> orgIds) {
        QFilter filter = new QFilter("model", "=", modelId).and("template", "in", templateIds);
        // An empty orgIds means no org limit rather than no orgs; orgIds must not be null.
        if (!orgIds.isEmpty()) {
            filter.and("org", "in", orgIds);
        }
        Map<Long, Set<Long>> orgsByTemplate = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(DISTRIBUTION, "template,org", filter.toArray())) {
            // Templates with no matching row are left out of the map rather than mapped to an
            // empty set, and each org set drops repeats.
            orgsByTemplate.computeIfAbsent(row.getLong("template"), k -> new HashSet<>()).add(row.getLong("org"));
        }
        return orgsByTemplate;
    }
}
