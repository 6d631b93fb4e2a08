/*
 * Reads and rewrites the ratio relations of one model, scenario, year and period. Requests by
 * number are first turned into ids by fillIds or MemberReader lookups, then follow the same path
 * as requests by id. Copying replaces a target period's rows with copies of a source period's
 * rows. Recalculation rebuilds the total and indirect ratios from the direct ones by walking every
 * chain of holdings, and adding inserts one direct relation after checks. Each public operation
 * reports through an InvMsResult: a parameter error when an id is missing, and the row count or
 * the saved row as data on success.
 */
package kd.fi.bcm.business.invest.api.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelaNumDTO;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvMsResult;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelaNumDTO;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelationDTO;
import kd.fi.bcm.business.invest.invratio.model.InvRelationRadioDTO;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Investment ratio relations, rows of bcm_invrelation {model, scenario, year, period, investor, investee,
 * directratio, indirectratio, totalratio}: the share of the investee the investor holds directly, through
 * other orgs, and in all.
 */
public class InvRelationSearchHelper {

    private static final String RELATION = "bcm_invrelation";
    /**
     * The first entry must stay id, because copyFromAnotherPeriod skips exactly the text before
     * the first comma when it copies fields.
     */
    private static final String FIELDS = "id,model,scenario,year,period,investor,investee,directratio,indirectratio,totalratio";

    /**
     * Replaces the target period's relations with copies of the source period's relations; the
     * target is left untouched when validation fails or the source period is empty.
     */
    public static InvMsResult copyFromAnotherPeriod(InvCopyRatioRelationDTO dto) {
        if (!allSet(dto.getModelId(), dto.getScenarioId(), dto.getYearId(), dto.getPeriodId(), dto.getSrcYearId(), dto.getSrcPeriodId())) {
            return paramError();
        }
        DynamicObject[] sources = BusinessDataServiceHelper.load(RELATION, FIELDS,
                periodFilter(dto.getModelId(), dto.getScenarioId(), dto.getSrcYearId(), dto.getSrcPeriodId()).toArray());
        // Checked before the delete, so an empty source never wipes the target period.
        if (sources.length == 0) {
            return InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION).setMessage(ResManager.loadKDString(
                    "来源期间没有投资比例关系。", "InvRelationSearchHelper_2", "fi-bcm-business", new Object[0]));
        }
        // Every target-period row is deleted first, so target pairs that are absent from the
        // source do not survive the copy.
        DeleteServiceHelper.delete(RELATION, periodFilter(dto.getModelId(), dto.getScenarioId(), dto.getYearId(), dto.getPeriodId()).toArray());
        DynamicObject[] copies = Stream.of(sources).map(source -> {
            DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(RELATION);
            // FIELDS.indexOf(',') is 2, so the substring starts at index 3 and drops "id". The
            // nine copied fields run from model to totalratio, and each copy gets its own new id.
            for (String field : FIELDS.substring(FIELDS.indexOf(',') + 1).split(",")) {
                copy.set(field, source.get(field));
            }
            // Only year and period change; model, scenario, investor, investee and all three
            // ratios keep the source values.
            copy.set("year", dto.getYearId());
            copy.set("period", dto.getPeriodId());
            return copy;
        }).toArray(DynamicObject[]::new);
        SaveServiceHelper.save(copies);
        // The data is the number of rows written, for example 12 for a source period with 12
        // relations.
        return InvMsResult.success().setData(copies.length);
    }

    /**
     * The source year and period are looked up in the same model number as the target; the
     * id-based copy then does all the checks.
     */
    public static InvMsResult copyFromAnotherPeriodByNum(InvCopyRatioRelaNumDTO dto) {
        InvCopyRatioRelationDTO ids = fillIds(dto, new InvCopyRatioRelationDTO());
        ids.setSrcYearId(MemberReader.findFyMemberByNum(dto.getModelNum(), dto.getSrcYearNum()).getId());
        ids.setSrcPeriodId(MemberReader.findPeriodMemberByNum(dto.getModelNum(), dto.getSrcPeriodNum()).getId());
        return copyFromAnotherPeriod(ids);
    }

    /**
     * Resolves the four target numbers into ids on the given object and returns that object, so
     * the copy request can be filled through its base type; scenario, year and period are looked
     * up within the model number.
     */
    private static <T extends InvRecalculateRatioRelationDTO> T fillIds(InvRecalculateRatioRelaNumDTO dto, T ids) {
        String model = dto.getModelNum();
        ids.setModelId(MemberReader.findModelIdByNum(model));
        ids.setScenarioId(MemberReader.findScenaMemberByNum(model, dto.getScenarioNum()).getId());
        ids.setYearId(MemberReader.findFyMemberByNum(model, dto.getYearNum()).getId());
        ids.setPeriodId(MemberReader.findPeriodMemberByNum(model, dto.getPeriodNum()).getId());
        return ids;
    }

    /**
     * Sets each relation's total ratio to the sum, over every path of direct holdings from the investor to
     * the investee, of the product of the direct ratios on it, and its indirect ratio to the total less the
     * direct one; an investor reaching an investee only through other orgs gets a new relation.
     */
    public static InvMsResult recalculateRatioRelation(InvRecalculateRatioRelationDTO dto) {
        if (!allSet(dto.getModelId(), dto.getScenarioId(), dto.getYearId(), dto.getPeriodId())) {
            return paramError();
        }
        // Keyed by (investor, investee). LinkedHashMap keeps the loaded rows first, in load order,
        // and appends created rows after them, which is also the order they are saved in.
        Map<Pair<Long, Long>, DynamicObject> relations = new LinkedHashMap<>();
        // Adjacency of direct holdings, from investor to investee to direct ratio. Two rows for
        // one pair add their ratios here, while relations keeps only the last of those rows.
        Map<Long, Map<Long, BigDecimal>> direct = new HashMap<>();
        for (DynamicObject relation : BusinessDataServiceHelper.load(RELATION, FIELDS,
                periodFilter(dto.getModelId(), dto.getScenarioId(), dto.getYearId(), dto.getPeriodId()).toArray())) {
            long investor = relation.getLong("investor.id");
            long investee = relation.getLong("investee.id");
            relations.put(Pair.onePair(investor, investee), relation);
            direct.computeIfAbsent(investor, k -> new HashMap<>()).merge(investee, relation.getBigDecimal("directratio"), BigDecimal::add);
        }
        // The sum of path products for each (investor, investee) pair, filled in by addPaths.
        Map<Pair<Long, Long>, BigDecimal> totals = new HashMap<>();
        for (Long investor : direct.keySet()) {
            Set<Long> onPath = new HashSet<>();
            // The start org is on the path from the outset, so no chain can return to it and no
            // org gets a total in itself.
            onPath.add(investor);
            addPaths(investor, investor, BigDecimal.ONE, direct, onPath, totals);
        }
        // A pair reached only through other orgs has no row yet. It gets a new row with a direct
        // ratio of zero, so its whole total becomes indirect.
        totals.keySet().forEach(key -> relations.computeIfAbsent(key, k -> newRelation(dto.getModelId(), dto.getScenarioId(),
                dto.getYearId(), dto.getPeriodId(), k.p1, k.p2, BigDecimal.ZERO)));
        relations.forEach((key, relation) -> {
            // A row reached by no path, such as one whose investor is its own investee, gets a
            // total of zero. Totals are rounded to six decimals with HALF_UP, so 0.3333335 becomes
            // 0.333334.
            BigDecimal total = totals.getOrDefault(key, BigDecimal.ZERO).setScale(6, RoundingMode.HALF_UP);
            relation.set("totalratio", total);
            // The indirect ratio is the total minus the row's direct ratio, floored at zero. For
            // example, if A holds 0.6 of B, B holds 0.5 of C and A holds 0.1 of C directly, then
            // A's total in C is 0.1 + 0.6 × 0.5 = 0.4 and its indirect ratio is 0.3.
            relation.set("indirectratio", total.subtract(relation.getBigDecimal("directratio")).max(BigDecimal.ZERO));
        });
        // Saves every row of the period, changed or not, together with the new ones; the data is
        // that count.
        SaveServiceHelper.save(relations.values().toArray(new DynamicObject[0]));
        return InvMsResult.success().setData(relations.size());
    }

    /**
     * A depth-first walk from `from` along direct holdings. ratio is the product of the direct
     * ratios on the chain from investor to from, and every org reached adds ratio × share to the
     * investor's total for that org.
     */
    private static void addPaths(Long investor, Long from, BigDecimal ratio, Map<Long, Map<Long, BigDecimal>> direct,
            Set<Long> onPath, Map<Pair<Long, Long>, BigDecimal> totals) {
        // An org that holds nothing has no entry, so the empty map ends the walk there.
        direct.getOrDefault(from, new HashMap<>()).forEach((investee, share) -> {
            // add fails for an org already on the current chain; this cuts circular holdings such
            // as A→B→A and stops the recursion.
            if (onPath.add(investee)) {
                BigDecimal held = ratio.multiply(share);
                totals.merge(Pair.onePair(investor, investee), held, BigDecimal::add);
                addPaths(investor, investee, held, direct, onPath, totals);
                // Removing the org after its branch lets another chain reach it again, so A→B→C
                // and A→D→C both count toward A's share of C.
                onPath.remove(investee);
            }
        });
    }

    /**
     * Resolves all four numbers with fillIds, then recalculates by id.
     */
    public static InvMsResult recalculateRatioRelationByNum(InvRecalculateRatioRelaNumDTO dto) {
        return recalculateRatioRelation(fillIds(dto, new InvRecalculateRatioRelationDTO()));
    }

    /**
     * Inserts one direct relation for the period after checking that every number resolves, that
     * the two orgs differ, that the ratio lies in (0, 1] and that the pair has no relation yet.
     */
    public static InvMsResult addInvRelation(InvRelationRadioDTO dto) {
        String model = dto.getModelNum();
        Long modelId = MemberReader.findModelIdByNum(model);
        Long sceneId = MemberReader.findScenaMemberByNum(model, dto.getScenarioNum()).getId();
        Long yearId = MemberReader.findFyMemberByNum(model, dto.getYearNum()).getId();
        Long periodId = MemberReader.findPeriodMemberByNum(model, dto.getPeriodNum()).getId();
        Long investor = MemberReader.findEntityMemberByNum(model, dto.getInvestorNum()).getId();
        Long investee = MemberReader.findEntityMemberByNum(model, dto.getInvesteeNum()).getId();
        if (!allSet(modelId, sceneId, yearId, periodId, investor, investee)) {
            return paramError();
        }
        BigDecimal ratio = dto.getShareRatio();
        // On the ratio bounds, 0.25 and 1 pass, while 0, a negative value or 1.01 fail, as does an
        // org investing in itself.
        if (investor.equals(investee) || ratio == null || ratio.signum() <= 0 || ratio.compareTo(BigDecimal.ONE) > 0) {
            return InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setMessage(ResManager.loadKDString(
                    "投资方与被投资方须为不同组织，持股比例须大于0且不大于1。", "InvRelationSearchHelper_3", "fi-bcm-business", new Object[0]));
        }
        // The duplicate check covers this period only; the same pair may already exist in other
        // periods.
        QFilter filter = periodFilter(modelId, sceneId, yearId, periodId).and("investor", "=", investor).and("investee", "=", investee);
        if (BusinessDataServiceHelper.load(RELATION, "id", filter.toArray()).length > 0) {
            return InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION).setMessage(String.format(ResManager.loadKDString(
                    "%1$s对%2$s的投资关系已存在。", "InvRelationSearchHelper_4", "fi-bcm-business", new Object[0]),
                    dto.getInvestorNum(), dto.getInvesteeNum()));
        }
        DynamicObject relation = newRelation(modelId, sceneId, yearId, periodId, investor, investee, ratio);
        // The data is the saved relation, the first element of the array that save returns.
        // Nothing is recalculated here, so the totals of other pairs do not include this holding
        // until recalculateRatioRelation runs.
        return InvMsResult.success().setData(SaveServiceHelper.save(new DynamicObject[] {relation})[0]);
    }

    /** A relation of the period held only directly: its total is the direct ratio. */
    public static DynamicObject newRelation(Long model, Long scene, Long year, Long period, Long investor, Long investee,
            BigDecimal ratio) {
        // The change case loader also writes its ratios through this method. The indirect and
        // total values set here ignore chains through other orgs until recalculateRatioRelation
        // recomputes them.
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject(RELATION);
        relation.set("model", model);
        relation.set("scenario", scene);
        relation.set("year", year);
        relation.set("period", period);
        relation.set("investor", investor);
        relation.set("investee", investee);
        relation.set("directratio", ratio);
        relation.set("indirectratio", BigDecimal.ZERO);
        relation.set("totalratio", ratio);
        return relation;
    }

    /**
     * True only when every id converts through LongUtil.toLong2 to a non-zero value; one bad id
     * among six fails the whole request.
     */
    private static boolean allSet(Long... ids) {
        return Stream.of(ids).allMatch(id -> LongUtil.toLong2(id) != 0);
    }

    private static InvMsResult paramError() {
        return InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setMessage(ResManager.loadKDString(
                "模型、情景、年度、期间或组织为空或不存在。", "InvRelationSearchHelper_1", "fi-bcm-business", new Object[0]));
    }

    /**
     * Builds a new filter on each call; every lookup, delete and copy in this class is bounded by
     * these four keys.
     */
    private static QFilter periodFilter(Long model, Long scene, Long year, Long period) {
        return new QFilter("model", "=", model).and("scenario", "=", scene).and("year", "=", year).and("period", "=", period);
    }
}
