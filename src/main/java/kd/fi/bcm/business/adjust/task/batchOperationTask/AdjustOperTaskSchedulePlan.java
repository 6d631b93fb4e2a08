/*
 * Runs period or year continuation synchronously. It finds the context period's source bills that
 * are marked for the chosen kind, and saves an operation record for the run. It then works out the
 * target year and period from the member trees and copies each source there through
 * AdjustCopyOperation.copyBill, with cube sync on. When the context carries an
 * AdjustDataSaveParam, applySaveParam then reworks each copy. The outcome for each source goes
 * into the returned AdjRecordLog.
 */
package kd.fi.bcm.business.adjust.task.batchOperationTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.model.AdjustDataSaveParam;
import kd.fi.bcm.business.adjust.operation.AdjRecordLog;
import kd.fi.bcm.business.adjust.operation.AdjustCopyOperation;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.operation.AdjustOperationThreadHelper;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;

/**
 * Carries adjustment bills forward. Period continuation copies the bills marked
 * continuetype "period" into the next period of the year; year continuation copies those marked
 * "year" into the first period of the next year. A bill already carried into the target is not
 * carried again.
 */
public class AdjustOperTaskSchedulePlan {

    public static AdjRecordLog dispatchContinueTaskSync(AdjustOperationContext ctx, AdjustOperTypeEnum type, Set<Long> orgScope,
            Map<String, Object> userDefineParam) {
        // Any type other than PERIODCONTINUEOPERATION is handled as year continuation.
        boolean byPeriod = type == AdjustOperTypeEnum.PERIODCONTINUEOPERATION;
        QFilter filter = new QFilter("model", "=", ctx.getModelId()).and("scenario", "=", ctx.getScenarioId()).and("year", "=", ctx.getFyId())
                .and("period", "=", ctx.getPeriodId()).and("continuetype", "=", byPeriod ? "period" : "year");
        // A null or empty orgScope leaves the entity unfiltered, so all entities take part.
        if (orgScope != null && !orgScope.isEmpty()) {
            filter.and("entity", "in", orgScope);
        }
        DynamicObject[] sources = BusinessDataServiceHelper.load(AdjustModelParser.HEAD, null, filter.toArray(), "number");
        AdjRecordLog log = new AdjRecordLog();
        // The record is saved with the source count before any copying, even when nothing matches.
        // A run that fails on the target below still leaves its record.
        log.loadRecord(AdjustOperationThreadHelper.createAdjustOperRecord(type, ctx.getModelId(), ctx.getScenarioId(), ctx.getFyId(),
                ctx.getPeriodId(), sources.length), AdjustOperTaskSchedulePlan.class.getName());
        if (sources.length == 0) {
            return log;
        }
        // Leaf period members come in the order that values() of the cached map yields them. Both
        // next() and the year case's first period depend on that order.
        List<IDNumberTreeNode> periods = leaves("bcm_periodmembertree", ctx.getModelId());
        IDNumberTreeNode year = MemberReader.findFyMemberById(ctx.getModelId(), ctx.getFyId());
        IDNumberTreeNode period = MemberReader.findPeriodMemberById(ctx.getModelId(), ctx.getPeriodId());
        if (byPeriod) {
            // Example: with leaves P1 to P12 and the source in P3, the target is P4 of the same
            // year. From P12 there is no next leaf, so period becomes null and the run stops
            // below.
            period = next(periods, period);
        } else {
            year = next(leaves("bcm_fymembertree", ctx.getModelId()), year);
            // Year continuation targets the next leaf year and the first leaf period. For example,
            // Y1 and any period give Y2 with P1.
            period = periods.isEmpty() ? null : periods.get(0);
        }
        if (year == null || period == null) {
            throw new KDBizException(ResManager.loadKDString("没有可延续到的下一期间。", "AdjustOperTaskSchedulePlan_0", "fi-bcm-business", new Object[0]));
        }
        AdjustOperationContext target = new AdjustOperationContext(ctx.getModelId(), ctx.getScenarioId(), year.getId(), period.getId());
        AdjustDataSaveParam saveParam = ctx.getDataSaveParam();
        for (DynamicObject source : sources) {
            // A source already copied into the target is skipped, matched only on copyfrom, year
            // and period. A rerun therefore logs a failure for it instead of a duplicate.
            if (QueryServiceHelper.exists(AdjustModelParser.HEAD, new QFilter("copyfrom", "=", source.getLong("id"))
                    .and("year", "=", year.getId()).and("period", "=", period.getId()).toArray())) {
                log.fail(source.getLong("id"), String.format(ResManager.loadKDString("分录%s已延续。", "AdjustOperTaskSchedulePlan_1",
                        "fi-bcm-business", new Object[0]), source.getString("number")));
                continue;
            }
            // The number is the source number, a hyphen, then the target year and period numbers.
            // For example, A001 carried to Y2 and P04 gives A001-Y2P04.
            DynamicObject copy = AdjustCopyOperation.copyBill(source, target, source.getString("number") + "-" + year.getNumber() + period.getNumber(), true);
            // The save parameter comes from the source context and works on the copy after it is
            // saved and synced.
            if (saveParam != null) {
                applySaveParam(saveParam, source, copy);
            }
            log.success(copy.getLong("id"));
        }
        return log;
    }

    private static void applySaveParam(AdjustDataSaveParam saveParam, DynamicObject source, DynamicObject copy) {
        if (saveParam.isAutoAudit()) {
            copy.set("status", "C");
            SaveServiceHelper.save(new DynamicObject[] {copy});
        }
        DynamicObject[] entries = BusinessDataServiceHelper.load(AdjustModelParser.ENTRY, null, new QFilter("adjust", "=", copy.getLong("id")).toArray(), "id");
        if (saveParam.isResetGmSeq()) {
            Map<String, String> seq = new LinkedHashMap<>();
            for (DynamicObject entry : entries) {
                // Renumbers group numbers 1, 2, 3 in first-seen order, and entries that shared a
                // group still share one. For example, G7, G7, G2 become 1, 1, 2: size() is read
                // before each insert.
                entry.set("groupnum", seq.computeIfAbsent(entry.getString("groupnum"), k -> String.valueOf(seq.size() + 1)));
            }
            SaveServiceHelper.save(entries);
        }
        if (saveParam.isRebuildLinkMap()) {
            DynamicObject[] sourceEntries = BusinessDataServiceHelper.load(AdjustModelParser.ENTRY, null,
                    new QFilter("adjust", "=", source.getLong("id")).toArray(), "id");
            Map<Long, DynamicObject> entryOfSource = new LinkedHashMap<>();
            // Pairs source and copy entries by position in id order. Entries beyond the shorter
            // list stay unpaired.
            for (int i = 0; i < sourceEntries.length && i < entries.length; i++) {
                entryOfSource.put(sourceEntries[i].getLong("id"), entries[i]);
            }
            List<DynamicObject> links = new ArrayList<>();
            // Each link row of the source bill is cloned onto the copy with the copy's year,
            // period and id. elimentry and groupnum come from the paired copy entry, so they
            // reflect the renumbering above. For an unpaired old entry, elimentry is 0 and the old
            // groupnum is kept.
            for (DynamicObject link : BusinessDataServiceHelper.load(AdjustOperationHelper.LINK_MAPPING, null,
                    new QFilter("elim", "=", source.getLong("id")).toArray())) {
                DynamicObject entry = entryOfSource.get(link.getLong("elimentry"));
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(AdjustOperationHelper.LINK_MAPPING);
                link.getValues().forEach(row::set);
                row.set("id", 0L);
                row.set("year", copy.getLong("year"));
                row.set("period", copy.getLong("period"));
                row.set("elim", copy.getLong("id"));
                row.set("elimentry", entry == null ? 0L : entry.getLong("id"));
                row.set("groupnum", entry == null ? link.getString("groupnum") : entry.getString("groupnum"));
                links.add(row);
            }
            SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
        }
    }

    private static List<IDNumberTreeNode> leaves(String memberEntity, long modelId) {
        return MemberReader.getAllNodeFromCache(memberEntity, modelId).values().stream().filter(IDNumberTreeNode::isLeaf).collect(Collectors.toList());
    }

    /**
     * Returns the member after the one with the same id, or null when that one is last or absent.
     * For example, [A, B, C] with B gives C.
     */
    private static IDNumberTreeNode next(List<IDNumberTreeNode> members, IDNumberTreeNode member) {
        for (int i = 0; i + 1 < members.size(); i++) {
            if (members.get(i).getId().equals(member.getId())) {
                return members.get(i + 1);
            }
        }
        return null;
    }
}
