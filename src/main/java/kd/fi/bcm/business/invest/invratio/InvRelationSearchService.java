/*
 * Filters a set of org ids for the current request, once by the user's write grants and once by
 * each org's period status. Both methods change the set they are given in place and also return a
 * new HashSet copy of what is left.
 */
package kd.fi.bcm.business.invest.invratio;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class InvRelationSearchService {

    /** Drops from orgIds the orgs the user may not write (no "member" grant with write); returns those kept. */
    public static Set<Long> dealNoPermOrg(Set<Long> orgIds, Long modelId) {
        // Model admins skip the grant check and keep every org.
        if (!MemberPermHelper.isModelAdmin(modelId)) {
            Set<Long> writable = QueryServiceHelper.query("perm_grant", "target", new QFilter("user", "=",
                    RequestContext.get().getCurrUserId()).and("model", "=", modelId).and("item", "=", "member")
                    .and("write", "=", true).toArray()).stream().map(g -> g.getLong("target")).collect(Collectors.toSet());
            // Keeps only orgs that are the target of a write grant on "member" for this user and
            // model; any other org is removed from the caller's set as well.
            orgIds.retainAll(writable);
        }
        return new HashSet<>(orgIds);
    }

    /** Under period management (CM012) drops from orgIds the orgs whose data period is not open; returns those kept. */
    public static Set<Long> dealPeriodOpen(Long modelId, Set<Long> orgIds, Long scene, Long year, Long period) {
        // With CM012 off, nothing is filtered. Otherwise each org is looked up by id to get the
        // number that checkPeriodStatus takes, and the org stays only if its datastatus check
        // passes for the given scenario, year and period.
        if (ConfigServiceHelper.getBoolParam(modelId, "CM012")) {
            orgIds.removeIf(org -> !PeriodSettingHelper.checkPeriodStatus(modelId,
                    MemberReader.findEntityMemberById(modelId, org).getNumber(), scene, year, period, "datastatus"));
        }
        return new HashSet<>(orgIds);
    }
}
