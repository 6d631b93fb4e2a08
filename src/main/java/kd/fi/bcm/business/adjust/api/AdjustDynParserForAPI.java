/*
 * Turns adjustment bills sent by an outside caller as member numbers into bill heads and entries
 * keyed by ids. buildCtx resolves the call's model, scenario, year and period once.
 * createIntegrateAdjustEntry splits the bills into chunks, and the caller converts each chunk with
 * convertNumMapForDynamic, which builds new heads and entries and resolves each entity and account
 * number through the same member lookup. updatePushStatus separately records per-link push
 * outcomes.
 */
package kd.fi.bcm.business.adjust.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Adjustment bills given by an outside caller with member numbers: the model, scenario, year and
 * period of the call ("model", "scenario", "year", "period"), the bills under "adjusts", each with
 * its "number", "entity", "businesstype", "description" and "entries" ({"groupnum", "account",
 * "amount", "check_link"}).
 */
public class AdjustDynParserForAPI {

    /**
     * Entity where per-link push outcomes are stored.
     */
    public static final String PUSH_STATUS = "bcm_linkpushstatus";

    /** The call's parameters with the model, scenario, year and period as ids and the model number as modelNum. */
    public static Map<String, Object> buildCtx(Map<String, Object> params) {
        // A missing "model" becomes the string "null", which then fails the lookup below.
        String modelNum = String.valueOf(params.get("model"));
        Long modelId = MemberReader.findModelIdByNum(modelNum);
        // An id of 0 is how the model lookup reports an unknown number.
        if (modelId == 0L) {
            throw new KDBizException(String.format(ResManager.loadKDString("体系%s不存在。", "AdjustDynParserForAPI_0",
                    "fi-bcm-business", new Object[0]), modelNum));
        }
        // The context is a copy, so the caller's params keep their numbers. The bill list is
        // dropped from the copy because bills travel separately in chunks.
        Map<String, Object> ctx = new HashMap<>(params);
        ctx.remove("adjusts");
        ctx.put("modelNum", modelNum);
        // "model" now holds the id; the number stays available under modelNum.
        ctx.put("model", modelId);
        // Each member lookup throws a business error if the number is not a member of that
        // dimension.
        ctx.put("scenario", memberId(modelNum, "Scenario", params.get("scenario")));
        ctx.put("year", memberId(modelNum, "Year", params.get("year")));
        ctx.put("period", memberId(modelNum, "Period", params.get("period")));
        return ctx;
    }

    /** Hands the bills of the parameters to perChunk, chunkSize bills at a time. */
    @SuppressWarnings("unchecked")
    public static void createIntegrateAdjustEntry(Map<String, Object> params, Map<String, Object> ctx, int chunkSize,
            Consumer<List<Map<String, Object>>> perChunk) {
        List<Map<String, Object>> adjusts = (List<Map<String, Object>>) params.get("adjusts");
        if (adjusts == null || adjusts.isEmpty()) {
            // No bills at all is an error, not a silent no-op.
            throw new KDBizException(ResManager.loadKDString("没有需要生成的分录。", "AdjustDynParserForAPI_1", "fi-bcm-business", new Object[0]));
        }
        // Bills go out in order, e.g. 250 bills with chunkSize 100 give chunks of 100, 100 and 50;
        // chunkSize must be positive or Guava throws.
        Lists.partition(adjusts, chunkSize).forEach(perChunk);
    }

    public static Pair<List<DynamicObject>, Map<Long, List<DynamicObject>>> convertNumMapForDynamic(Map<String, Object> ctx,
            List<Map<String, Object>> adjusts) {
        // Same conversion with a callback that does nothing.
        return convertNumMapForDynamic(ctx, adjusts, (head, entry) -> {
        });
    }

    /**
     * Builds the heads and their entries (by head id), each with a new id; a context given by
     * numbers is turned into ids first. onEntry gets each (head, entry) as (source map, built object).
     */
    @SuppressWarnings("unchecked")
    public static Pair<List<DynamicObject>, Map<Long, List<DynamicObject>>> convertNumMapForDynamic(Map<String, Object> ctx,
            List<Map<String, Object>> adjusts,
            BiConsumer<Pair<Map<String, Object>, DynamicObject>, Pair<Map<String, Object>, DynamicObject>> onEntry) {
        // A context still holding the model number is resolved in place, so after this call the
        // caller's map holds ids too.
        if (ctx.get("model") instanceof String) {
            ctx.putAll(buildCtx(ctx));
        }
        // Member lookups below need the model number, so it is read back from the model id.
        String modelNum = MemberReader.findModelNumberById(LongUtil.toLong(ctx.get("model")));
        List<DynamicObject> heads = new ArrayList<>(adjusts.size());
        Map<Long, List<DynamicObject>> entries = new HashMap<>(adjusts.size());
        for (Map<String, Object> adjust : adjusts) {
            DynamicObject head = BusinessDataServiceHelper.newDynamicObject(AdjustModelParser.HEAD);
            // The head id is fixed before its entries are built so each entry can point to it
            // through "adjust".
            long headId = GlobalIdUtil.genGlobalLongId();
            head.set("id", headId);
            head.set("number", adjust.get("number"));
            // Model, scenario, year and period come from the call's context, so every bill of a
            // call shares them.
            for (String dim : new String[] {"model", "scenario", "year", "period"}) {
                head.set(dim, ctx.get(dim));
            }
            head.set("entity", memberId(modelNum, "Entity", adjust.get("entity")));
            head.set("businesstype", adjust.get("businesstype"));
            head.set("description", adjust.get("description"));
            List<DynamicObject> rows = new ArrayList<>();
            // A bill without an entries list still gets a head with an empty entry list.
            for (Map<String, Object> source : (List<Map<String, Object>>) adjust.getOrDefault(AdjustModelParser.ENTRIES, new ArrayList<>())) {
                DynamicObject entry = BusinessDataServiceHelper.newDynamicObject(AdjustModelParser.ENTRY);
                entry.set("id", GlobalIdUtil.genGlobalLongId());
                entry.set("adjust", headId);
                // groupnum is stored as text, e.g. 3 becomes "3"; a missing group stays null.
                entry.set("groupnum", source.get("groupnum") == null ? null : source.get("groupnum").toString());
                entry.set("account", memberId(modelNum, "Account", source.get("account")));
                entry.set("amount", source.get("amount"));
                rows.add(entry);
                // The callback runs after the entry is built and before the head joins the result,
                // so it may change either object.
                onEntry.accept(Pair.onePair(adjust, head), Pair.onePair(source, entry));
            }
            heads.add(head);
            // Entries are keyed by their new head id.
            entries.put(headId, rows);
        }
        return Pair.onePair(heads, entries);
    }

    private static Long memberId(String modelNum, String dimNumber, Object number) {
        IDNumberTreeNode node = MemberReader.findMemberByNumber(modelNum, dimNumber, number == null ? null : number.toString());
        // Absence is reported by a shared sentinel node, compared by identity, not by null.
        if (node == IDNumberTreeNode.NotFoundTreeNode) {
            throw new KDBizException(String.format(ResManager.loadKDString("维度%1$s中不存在编码为%2$s的成员。", "AdjustDynParserForAPI_2",
                    "fi-bcm-business", new Object[0]), dimNumber, number));
        }
        return node.getId();
    }

    /**
     * Records the outcome of each link id of the caller's batch in bcm_linkpushstatus, replacing
     * its earlier row: "success" for okIds, "fail" for errIds, with the operation (create or back).
     */
    public static void updatePushStatus(Long sceneId, Object fbatchno, Set<Long> okIds, Set<Long> errIds, boolean isCreate) {
        List<DynamicObject> rows = new ArrayList<>();
        addStatus(rows, sceneId, fbatchno, okIds, "success", isCreate);
        addStatus(rows, sceneId, fbatchno, errIds, "fail", isCreate);
        // Both sets null or empty: nothing is deleted or saved.
        if (rows.isEmpty()) {
            return;
        }
        // The delete matches linkid alone, so a link's earlier rows from any scene or batch are
        // removed before the new rows are saved.
        DeleteServiceHelper.delete(PUSH_STATUS, new QFilter("linkid", "in",
                rows.stream().map(row -> row.get("linkid")).collect(Collectors.toList())).toArray());
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    private static void addStatus(List<DynamicObject> rows, Long sceneId, Object fbatchno, Set<Long> linkIds, String status, boolean isCreate) {
        if (linkIds == null) {
            return;
        }
        // Null ids are skipped; an id present in both sets gets one "success" row and one "fail"
        // row.
        linkIds.stream().filter(Objects::nonNull).forEach(linkId -> {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(PUSH_STATUS);
            row.set("scene", sceneId);
            row.set("batchno", fbatchno);
            row.set("linkid", linkId);
            row.set("status", status);
            row.set("operation", isCreate ? "create" : "back");
            rows.add(row);
        });
    }
}
