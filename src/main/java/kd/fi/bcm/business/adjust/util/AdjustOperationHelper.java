/*
 * Persists adjustment bills and keeps the cube in step with them. saveDataWithCheck fills missing
 * dimensions from the context and runs its own checks, then the shared row validators. It deletes
 * and rewrites the entries of the passing bills, saves the heads and, unless sync is off,
 * recomputes every cube cell the bills fed before or after the save. cellValues does the cell
 * math, summing stored synced entries per cell, and cellsOf, sysToMDD and sysBillsToMDD share it.
 * Link mapping writes and InternalCompany range lookups are separate helpers.
 */
package kd.fi.bcm.business.adjust.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.common.collect.Table;

import host.CubeStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.validator.AdjustValidatorExecute;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckArchiveStatusRowValidator;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustCheckOlapLockRowValidator;
import kd.fi.bcm.business.adjust.validator.DynamicRowValidator.AdjustSceneVersionRowValidator;
import kd.fi.bcm.business.permission.cache.VersionParam;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.adjust.AdjustDataBean;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.dynamicObjectModel.IDynamicObjectModel;
import kd.fi.bcm.common.enums.BusinessTypeEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.adjust.LinkAdjustMappingEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;

public class AdjustOperationHelper {

    /**
     * The continuation task also clones rows of this entity when it rebuilds link maps.
     */
    public static final String LINK_MAPPING = "bcm_linkmapping_new";

    /**
     * Writes one bcm_linkmapping_new row per (head, entry) link of a saved head. Answers the link
     * ids written (p1) and those of heads that were not saved (p2).
     */
    public static Pair<Set<Long>, Set<Long>> batchInsertLinkMapping(Map<String, Object> ctx, Map<Long, String> linkMap,
            Table<Long, Long, Long> linkTable, List<Object> savedHeadIds) {
        // Ids may arrive in any form LongUtil.toLong takes. A null list counts as nothing saved,
        // so every link lands in the error set.
        Set<Long> saved = savedHeadIds == null ? Collections.emptySet()
                : savedHeadIds.stream().map(LongUtil::toLong).collect(Collectors.toSet());
        Set<Long> success = new HashSet<>();
        Set<Long> error = new HashSet<>();
        List<DynamicObject> rows = new ArrayList<>();
        // Row key is the head id, column key the entry id, value the link id. For example, cell
        // (10, 11, 5) with head 10 saved writes elim 10, elimentry 11, linkid 5. If head 10 was
        // not saved, 5 goes into the error set.
        for (Table.Cell<Long, Long, Long> link : linkTable.cellSet()) {
            if (!saved.contains(link.getRowKey())) {
                error.add(link.getValue());
                continue;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LINK_MAPPING);
            // The context map's "scenario" value is stored in the field named scene.
            row.set("model", ctx.get("model"));
            row.set("scene", ctx.get("scenario"));
            row.set("year", ctx.get("year"));
            row.set("period", ctx.get("period"));
            row.set("biztype", LinkAdjustMappingEnum.API_CHECK_RECORD.getBizType());
            row.set("linkid", link.getValue());
            row.set("elim", link.getRowKey());
            row.set("elimentry", link.getColumnKey());
            // The group number is looked up by link id, so a link missing from linkMap gets null.
            row.set("groupnum", linkMap.get(link.getValue()));
            rows.add(row);
            success.add(link.getValue());
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return Pair.onePair(success, error);
    }

    /**
     * Saves the bills that pass the checks (number, org, entries, unique number, then the archive,
     * data lock and scenario validators), replacing the stored entries of a bill saved again; each
     * refused bill gets an error info. With isSysToMDD the cube cells of the saved bills are
     * written.
     */
    public static OperationResult saveDataWithCheck(AdjustOperationContext ctx, List<DynamicObject> heads, Map<Long, List<DynamicObject>> entries) {
        OperationResult op = new OperationResult();
        // The bill count includes the refused heads.
        op.setBillCount(heads.size());
        Map<Long, AdjustDataBean<IDynamicObjectModel>> beans = new LinkedHashMap<>();
        Map<Long, DynamicObject> headMap = new HashMap<>();
        for (DynamicObject head : heads) {
            long id = head.getLong("id");
            // A dimension left at 0 is filled from the context, so a head built with only number,
            // entity and entries lands in the operation's period.
            for (String dim : new String[] {"model", "scenario", "year", "period"}) {
                if (head.getLong(dim) == 0) {
                    head.set(dim, dimId(ctx, dim));
                }
            }
            // A number is generated only when the number is blank and isGenNum is exactly
            // Boolean.TRUE. Otherwise a blank number is refused by checkHead.
            if (isEmpty(head.getString("number")) && Boolean.TRUE.equals(ctx.getUserObject("isGenNum"))) {
                head.set("number", "ADJ" + GlobalIdUtil.genStringId());
            }
            // A null entries map or a missing key gives null rows, which checkHead refuses.
            List<DynamicObject> rows = entries == null ? null : entries.get(id);
            String error = checkHead(head, rows);
            if (error != null) {
                op.addErrorInfo(new OperateErrorInfo(id, error));
                continue;
            }
            headMap.put(id, head);
            beans.put(id, new AdjustDataBean<>(view(head), rows.stream().map(AdjustOperationHelper::view).collect(Collectors.toList())));
        }
        AdjustValidatorExecute<Map<Long, AdjustDataBean<IDynamicObjectModel>>> validatorExecute = new AdjustValidatorExecute<>(ctx);
        validatorExecute.addValidator(new AdjustCheckArchiveStatusRowValidator());
        validatorExecute.addValidator(new AdjustCheckOlapLockRowValidator().setCheck(true));
        validatorExecute.addValidator(new AdjustSceneVersionRowValidator());
        // Validator errors are appended to the errors of the local checks in the same result.
        OperationResult checked = validatorExecute.excute(beans);
        op.getAllErrorInfo().addAll(checked.getAllErrorInfo());
        // When every head was refused, the method returns with only errors, and nothing is deleted
        // or saved.
        if (beans.isEmpty()) {
            return op;
        }
        // Sync is on unless isSysToMDD is exactly Boolean.FALSE, so an absent key means sync.
        boolean sysToMDD = !Boolean.FALSE.equals(ctx.getUserObject("isSysToMDD"));
        // The cells of entries already stored for these bills are taken before the delete. A cell
        // that an edited bill no longer feeds is therefore still rewritten, to what other bills
        // give or 0.
        Set<Map<String, String>> cells = cellsOf(ctx, beans.keySet());
        // Stored entries of every passing bill are removed and replaced by the incoming ones. A
        // bill saved again keeps only the entries in its new list.
        DeleteServiceHelper.delete(AdjustModelParser.ENTRY, new QFilter("adjust", "in", beans.keySet()).toArray());
        List<DynamicObject> saveEntries = new ArrayList<>();
        List<DynamicObject> saveHeads = new ArrayList<>();
        for (Long id : beans.keySet()) {
            DynamicObject head = headMap.get(id);
            if (isEmpty(head.getString("status"))) {
                head.set("status", "A");
            }
            if (ctx.isFromEmpCheckAPI()) {
                head.set("sourcetype", LinkAdjustMappingEnum.API_CHECK_RECORD.getBizType());
            }
            // cellValues only counts heads with syncstatus true. Saving with sync off therefore
            // drops a bill from later cube sums.
            head.set("syncstatus", sysToMDD);
            saveHeads.add(head);
            for (DynamicObject entry : entries.get(id)) {
                entry.set("adjust", id);
                saveEntries.add(entry);
            }
        }
        // Entries are saved before heads, the same order as in copyBill, and both saves come
        // before the cube write.
        SaveServiceHelper.save(saveEntries.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(saveHeads.toArray(new DynamicObject[0]));
        if (sysToMDD) {
            // The old and new cells are united, then each is recomputed. For example, an entry
            // moved from account X to Y gets both X and Y rewritten.
            cells.addAll(cellsOf(ctx, beans.keySet()));
            sysToMDD(ctx, cells);
        }
        op.getSuccessPkIds().addAll(beans.keySet());
        return op;
    }

    /**
     * Checks run in order and the first failure wins: blank number, entity 0, no entries, then a
     * number used by another head of the model. The head's own id is excluded, so resaving a bill
     * keeps its number.
     */
    private static String checkHead(DynamicObject head, List<DynamicObject> rows) {
        String number = head.getString("number");
        if (isEmpty(number)) {
            return ResManager.loadKDString("分录编号不能为空。", "AdjustOperationHelper_0", "fi-bcm-business", new Object[0]);
        }
        if (head.getLong("entity") == 0) {
            return String.format(ResManager.loadKDString("分录%s的组织不能为空。", "AdjustOperationHelper_1", "fi-bcm-business", new Object[0]), number);
        }
        if (rows == null || rows.isEmpty()) {
            return String.format(ResManager.loadKDString("分录%s没有分录明细。", "AdjustOperationHelper_2", "fi-bcm-business", new Object[0]), number);
        }
        if (QueryServiceHelper.exists(AdjustModelParser.HEAD, new QFilter("model", "=", head.getLong("model"))
                .and("number", "=", number).and("id", "!=", head.getLong("id")).toArray())) {
            return String.format(ResManager.loadKDString("分录编号%s已存在。", "AdjustOperationHelper_3", "fi-bcm-business", new Object[0]), number);
        }
        return null;
    }

    private static long dimId(AdjustOperationContext ctx, String dim) {
        switch (dim) {
            case "model":
                return ctx.getModelId();
            case "scenario":
                return ctx.getScenarioId();
            case "year":
                return ctx.getFyId();
            default:
                return ctx.getPeriodId();
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A built object as a row: a reference reads as its id. */
    private static IDynamicObjectModel view(DynamicObject object) {
        return name -> object.get(name) instanceof DynamicObject ? object.getLong(name) : object.get(name);
    }

    /** The cube cells the stored entries of these bills write to, when synced. */
    public static Set<Map<String, String>> cellsOf(AdjustOperationContext ctx, Collection<Long> headIds) {
        // Only the cell keys are kept. The filter narrows the period's synced entries to these
        // heads, so bills of another period or unsynced ones give no cells.
        return new HashSet<>(cellValues(ctx, new QFilter("adjust", "in", headIds)).keySet());
    }

    /**
     * Writes into each given cell the sum of the amounts of all stored entries of the synced bills
     * of the context's scenario, year and period that fall into it (0 when none is left).
     */
    public static void sysToMDD(AdjustOperationContext ctx, Set<Map<String, String>> cells) {
        // Sums cover every synced bill in the period, with no head filter, so a cell fed by
        // several bills gets their total.
        Map<Map<String, String>, BigDecimal> sums = cellValues(ctx, null);
        String modelNum = ctx.getModelNum();
        // A cell with no stored entry left is written 0, which clears the amounts of deleted or
        // moved entries.
        cells.forEach(cell -> CubeStore.write(modelNum, cell, sums.getOrDefault(cell, BigDecimal.ZERO)));
    }

    /**
     * Each row goes to the cell keyed by the context's scenario, year and period numbers plus the
     * row's entity, account and process. For example, entries of 100 and -30 on the same entity,
     * account and business type sum to one cell of 70.
     */
    private static Map<Map<String, String>, BigDecimal> cellValues(AdjustOperationContext ctx, QFilter filter) {
        QFBuilder qfb = new QFBuilder("adjust.model", "=", ctx.getModelId());
        qfb.add("adjust.scenario", "=", ctx.getScenarioId());
        qfb.add("adjust.year", "=", ctx.getFyId());
        qfb.add("adjust.period", "=", ctx.getPeriodId());
        qfb.add("adjust.syncstatus", "=", true);
        if (filter != null) {
            qfb.add(filter);
        }
        // Member numbers are looked up once per call, not once per row.
        String sceneNum = ctx.getScenariodNum();
        String yearNum = ctx.getFyNum();
        String periodNum = ctx.getPeriodNum();
        Map<Map<String, String>, BigDecimal> sums = new HashMap<>();
        QueryServiceHelper.query(AdjustModelParser.ENTRY, "adjust.entity.number,account.number,adjust.businesstype,amount", qfb.toArray())
                .forEach(row -> {
                    // An unknown or missing business type name falls back to the process of
                    // RPTADJ.
                    BusinessTypeEnum type = BusinessTypeEnum.searchByName(row.getString("adjust.businesstype"));
                    Map<String, String> cell = new HashMap<>();
                    cell.put("Scenario", sceneNum);
                    cell.put("Year", yearNum);
                    cell.put("Period", periodNum);
                    cell.put("Entity", row.getString("adjust.entity.number"));
                    cell.put("Account", row.getString("account.number"));
                    cell.put("Process", (type == null ? BusinessTypeEnum.RPTADJ : type).getProcessNumber());
                    String amount = row.getString("amount");
                    // The amount is parsed from its string form, and a null amount adds 0.
                    sums.merge(cell, amount == null ? BigDecimal.ZERO : new BigDecimal(amount), BigDecimal::add);
                });
        return sums;
    }

    public static Set<String> queryIcMemberNumbersByRange(VersionParam version, String memberNumber, RangeEnum range) {
        // A LinkedHashSet keeps the range order and drops repeated numbers.
        return icMembersByRange(version, node -> Objects.equals(node.getNumber(), memberNumber), range).stream()
                .map(IDNumberTreeNode::getNumber).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<Long> queryIcMemberIdsByRange(VersionParam version, Long memberId, RangeEnum range) {
        return icMembersByRange(version, node -> Objects.equals(node.getId(), memberId), range).stream()
                .map(IDNumberTreeNode::getId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The InternalCompany members of the version's model in the range of the member; where the
     * member stands under several parents, the one under the version's parent (0: the first).
     */
    private static List<IDNumberTreeNode> icMembersByRange(VersionParam version, Predicate<IDNumberTreeNode> member, RangeEnum range) {
        // Searches the cached InternalCompany tree of the version's model. A non-zero parentId
        // lets only a node under that parent match, and the first match wins.
        IDNumberTreeNode node = MemberReader.getAllNodeFromCache(SysDimensionEnum.InternalCompany.getMemberTreemodel(), version.getModel())
                .values().stream().filter(member)
                .filter(n -> version.getParentId() == 0 || n.getParent() != null && n.getParent().getId() == version.getParentId())
                .findFirst().orElse(null);
        // A null range passes 0, and node is null when nothing matched.
        return QueryMemberDetailsHelper.getNodesByRange(node, range == null ? 0 : range.getValue());
    }

    /** Writes into the cube the amounts of the stored entries of these synced bills alone. */
    public static void sysBillsToMDD(AdjustOperationContext ctx, Collection<Long> headIds) {
        // Unlike sysToMDD, this writes only the cells these bills feed, each with these bills' sum
        // alone, so another synced bill in the same cell is not added in.
        cellValues(ctx, new QFilter("adjust", "in", headIds)).forEach((cell, sum) -> CubeStore.write(ctx.getModelNum(), cell, sum));
    }
}
