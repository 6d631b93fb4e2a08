/*
 * doCollect wraps collect and turns its skipped list into a yes/no answer. collect walks every org
 * and scheme combination in list order, reads or creates the execution log for the model,
 * scenario, year and period, and writes a new status row for each collected pair. A pair with no
 * execution log counts as ready, so it is collected only if ready is in the target set.
 */
package kd.fi.bcm.business.integrationnew.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.integration.CollectStatusEnum;

/**
 * Stand-in for the collect engine, which pulls each org's source data through each integration
 * scheme into the cube. Here nothing is pulled: each org × scheme whose collect status is in the
 * target set is logged as collected (bcm_integrateexeclog) and tied to the run's mark
 * (bcm_schedule_statuslog), so that the status of the run can be read back.
 */
public class IntegrateServiceHelper {

    private static final String EXECLOG = "bcm_integrateexeclog";
    private static final String STATUSLOG = "bcm_schedule_statuslog";

    public static boolean doCollect(boolean flag, Long mark, Long modelId, List<Long> orgIds, Long sceneId, Long yearId, Long periodId,
            long currencyId, List<Long> schemeIds, Set<String> targetCollectStatus) {
        List<String> unable = collect(mark, modelId, orgIds, sceneId, yearId, periodId, currencyId, schemeIds, targetCollectStatus);
        // True when at least one pair was collected. For example, 2 orgs × 3 schemes give 6 pairs,
        // so 5 skipped returns true and 6 skipped returns false; with no orgs or no schemes the
        // test is 0 < 0, which is false.
        return unable.size() < orgIds.size() * schemeIds.size();
    }

    /** Collects each org × scheme whose status is in the target set; gives the others as "org;scheme". */
    public static List<String> collect(Long mark, Long modelId, List<Long> orgIds, Long sceneId, Long yearId, Long periodId,
            long currencyId, List<Long> schemeIds, Set<String> targetCollectStatus) {
        List<String> unable = new ArrayList<>();
        String success = CollectStatusEnum.SUCCESS.getValue() + "";
        for (Long orgId : orgIds) {
            for (Long schemeId : schemeIds) {
                // Currency is not part of the lookup, so a log for the same pair under another
                // currency is reused and its currency overwritten.
                QFilter[] pair = new QFilter("model", "=", modelId).and("org", "=", orgId).and("scheme", "=", schemeId)
                        .and("scenario", "=", sceneId).and("year", "=", yearId).and("period", "=", periodId).toArray();
                // A full object is loaded rather than a query row because it may be changed and
                // saved back below.
                DynamicObject execLog = BusinessDataServiceHelper.loadSingle(EXECLOG, pair);
                String status = execLog == null ? CollectStatusEnum.READY.getValue() + "" : execLog.getString("status");
                if (!targetCollectStatus.contains(status)) {
                    DynamicObject scheme = QueryServiceHelper.queryOne("bcm_isscheme", "number", new QFilter("id", "=", schemeId).toArray());
                    // The skipped entry reads "orgNumber;schemeNumber". The scheme part is empty
                    // when no scheme has that id, and the org number is read from the member
                    // cache.
                    unable.add(MemberReader.findEntityMemberById(modelId, orgId).getNumber() + ";" + (scheme == null ? "" : scheme.getString("number")));
                    continue;
                }
                // Only a new log gets its key fields; an existing log keeps them, and only its
                // currency and status change.
                if (execLog == null) {
                    execLog = BusinessDataServiceHelper.newDynamicObject(EXECLOG);
                    for (Object[] field : new Object[][] {{"model", modelId}, {"org", orgId}, {"scheme", schemeId},
                            {"scenario", sceneId}, {"year", yearId}, {"period", periodId}}) {
                        execLog.set((String) field[0], field[1]);
                    }
                }
                execLog.set("currency", currencyId);
                execLog.set("status", success);
                Object execLogId = SaveServiceHelper.save(new DynamicObject[] {execLog})[0];
                DynamicObject statusLog = BusinessDataServiceHelper.newDynamicObject(STATUSLOG);
                // Each collected pair adds a fresh status row, so collecting the same pair under
                // two marks leaves a row under each.
                statusLog.set("schedulelog", mark);
                statusLog.set("integrateexeclog", execLogId);
                statusLog.set("status", success);
                SaveServiceHelper.save(new DynamicObject[] {statusLog});
            }
        }
        return unable;
    }
}
