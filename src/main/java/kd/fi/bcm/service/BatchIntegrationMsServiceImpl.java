/*
 * Starts a batch integration run from a parameter map: it resolves the model, scenario, year and
 * period members and a default currency into an IntegrateEntity, then picks the scheme and
 * organization pairs that apply and submits the entity to IntegrateDispatcher2. execute calls
 * buildIntegrateEntity before setOrgAndScheme because the first writes the modelId, scenarioNum,
 * yearNum and periodNum fields that the second reads. Scheme selection narrows the scheme ids step
 * by step: a date filter, then year mapping, then period mapping, then scenario mapping. Table
 * cells whose scheme does not survive are then dropped. Any input that can't be resolved, or an
 * empty result, ends the run with a KDBizException.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.business.integrationnew.util.IntegrationUtil;
import kd.fi.bcm.business.permission.cache.MembRangeItem;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.fel.common.StringUtils;

public class BatchIntegrationMsServiceImpl implements BatchIntegrationMsService {
    private static final String MODEL = "model";
    private static final String BATCHNAME = "batchname";
    /**
     * Passed to filterSingleMapMems as an extra member number next to the actual year or period
     * number.
     */
    private static final String ALL = "*";
    /**
     * Working state for one call, overwritten on each execute; a dimension key missing from the
     * input leaves its field at the value from an earlier call, or null on the first call.
     */
    private Long modelId;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;

    @Override
    @SuppressWarnings("unchecked")
    public boolean execute(Object param) {
        // Only a Map is accepted; any other type, including null, falls through to the exception.
        if(param instanceof Map) {
            Map<String, Object> input = (Map<String, Object>) param;
            IntegrateEntity integrateEntity = new IntegrateEntity();
            buildIntegrateEntity(input, integrateEntity);
            setOrgAndScheme(input, integrateEntity);
            // Submission happens only after both steps finished without throwing, so a failed
            // lookup never submits a partly filled entity.
            IntegrateDispatcher2.submitTask2(integrateEntity, true, null);
            return true;
        }
        throw new KDBizException(ResManager.loadKDString("输入数据类型不符合规范，无法解析。", "BatchIntegrationMsServiceImpl_0", "fi-bcm-mservice", new Object[0]));

    }

    private void buildIntegrateEntity(Map<String, Object> param, IntegrateEntity integrateEntity) {
        // The model is matched on its shownumber, but the entity is given the model's number
        // field.
        QFBuilder builder = new QFBuilder("shownumber", "=", param.get(MODEL));
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache("bcm_model", "id,number", builder.toArray());
        if(model == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("不存在编码为“%s”的体系。", "BatchIntegrationMsServiceImpl_1", "fi-bcm-mservice", new Object[0]), param.get(MODEL)));
        }
        modelId = model.getLong("id");
        integrateEntity.setModel(modelId, model.getString("number"));
        // Keys other than batchname, Scenario, Year and Period are ignored here; Entity and
        // location are read later by setOrgAndScheme.
        param.entrySet().forEach(entry -> {
            String key = entry.getKey();
            if (BATCHNAME.equals(key)) {
                integrateEntity.putCustomParam(BATCHNAME, entry.getValue());
            } else if ("Scenario".equals(key) || "Year".equals(key) || "Period".equals(key)) {
                SysDimensionEnum dimension = SysDimensionEnum.getEnumByNumber(key);
                // The shared builder is cleared so the shownumber filter from the model lookup
                // doesn't stay in the member query.
                builder.clear();
                builder.add(MODEL, "=", modelId);
                builder.add("number", "=", entry.getValue());
                // Each dimension's member tree form comes from SysDimensionEnum, and the member is
                // matched by model id and member number.
                DynamicObject member = BusinessDataServiceHelper.loadSingleFromCache(dimension.getMemberTreemodel(), "id,number", builder.toArray());
                if (member == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s维度”下不存在成员“%2$s”。", "BatchIntegrationMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), key, entry.getValue()));
                }
                switch (key) {
                    case "Scenario":
                        scenarioNum = member.getString("number");
                        integrateEntity.setScene(member.getLong("id"), scenarioNum);
                        break;
                    case "Year":
                        yearNum = member.getString("number");
                        integrateEntity.setYear(member.getLong("id"), yearNum);
                        break;
                    case "Period":
                        periodNum = member.getString("number");
                        integrateEntity.setPeriod(member.getLong("id"), periodNum);
                        break;
                }
            }
        });
        //设置默认币种
        builder.clear();
        builder.add(MODEL, "=", modelId);
        // The currency is set to the model's member numbered EC on every call, whatever the input
        // holds.
        builder.add("number", "=", "EC");
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bcm_currencymembertree", "id,number", builder.toArray());
        integrateEntity.setCurrency(currency.getLong("id"), currency.getString("number"));
    }

    private void setOrgAndScheme(Map<String, Object> param, IntegrateEntity integrateEntity) {
        QFBuilder builder = new QFBuilder();
        builder.add(MODEL, "=", modelId);
        // Only assignments of enabled schemes whose target number is NG and whose source number is
        // MIDLIB are loaded.
        builder.add(QFilter.of("scheme.enable = ?", true));
        builder.add(QFilter.of("scheme.istarg.number = ?", "NG"));
        builder.add(QFilter.of("scheme.issrc.number = ?", "MIDLIB"));
        String selectProperties = "scheme,entity,property,propertyvalue,range";
        DynamicObject[] schemeAssignEntitys = BusinessDataServiceHelper.load("bcm_isschemeassignentity", selectProperties, builder.toArray());

        //所有非共享组织
        QFBuilder orgBuilder = new QFBuilder(MODEL, "=", modelId);
        // Shared-storage org members are excluded, so orgRangeId and orgRangeNum only know
        // non-shared orgs and every later lookup is limited to them.
        orgBuilder.add("storagetype", "!=", StorageTypeEnum.SHARE.index);
        DynamicObjectCollection orgs = QueryServiceHelper.query("bcm_entitymembertree", "id,number", orgBuilder.toArray());

        Map<String, Long> orgRangeId = new HashMap<>();
        Map<Long, String> orgRangeNum = new HashMap<>();
        orgs.forEach(org->{
            orgRangeId.put(org.getString("number"), org.getLong("id"));
            orgRangeNum.put(org.getLong("id"), org.getString("number"));
        });

        // Keyed by scheme id, then org id; a pair reached through several assignments is stored
        // once, and the last put wins.
        Table<Long, Long, DynamicObject> schemeOrgIdMaps = HashBasedTable.create();
        for(DynamicObject schemeAssign : schemeAssignEntitys) {
            DynamicObject entity = schemeAssign.getDynamicObject("entity");
            boolean isCustom = false;
            long memberId;
            String memberNumber;
            // Without an entity member the assignment is defined by a property value and treated
            // as a custom range; rows with neither are skipped.
            if(entity == null) {
                isCustom = true;
                DynamicObject propertyvalue = schemeAssign.getDynamicObject("propertyvalue");
                if(ObjectUtils.isEmpty(propertyvalue)) {
                    continue;
                }
                memberId = propertyvalue.getLong("id");
                memberNumber = propertyvalue.getString("number");
            }else {
                memberId = entity.getLong("id");
                memberNumber = entity.getString("number");
            }
            MembRangeItem rangeItem = new MembRangeItem("bcm_entitymembertree",
                    memberId,
                    memberNumber,
                    RangeEnum.getRangeByVal(schemeAssign.getInt("range")),
                    isCustom,
                    modelId);
            // Expands the assignment's range into members and keeps only those whose number is a
            // non-shared org of this model; an assignment without a scheme adds nothing.
            rangeItem.matchItems(c -> {
                // 行：schemeId，列：orgId
                Long orgId = orgRangeId.get(c.number);
                if(orgId != null) {
                    DynamicObject scheme = schemeAssign.getDynamicObject("scheme");
                    if(scheme != null) {
                        schemeOrgIdMaps.put(scheme.getLong("id"), orgId, scheme);
                    }
                }
            });
        }

        // 筛选方案
        List<Long> schemeIds = new ArrayList<>(schemeOrgIdMaps.rowKeySet());
        // Its return value is not used, so only changes it makes to schemeIds itself carry into
        // the year step.
        IntegrationUtil.filterSchemeByScenarioAndDate(modelId, scenarioNum, periodNum,
                yearNum, schemeIds);
        Long yearDimId = MemberReader.getDimensionIdByNum(modelId, DimTypesEnum.YEAR.getNumber());
        Long periodDimId = MemberReader.getDimensionIdByNum(modelId, DimTypesEnum.PERIOD.getNumber());

        Pair<Map<String, List<Long>>, Map<String, List<Long>>> yearMemberPair = IntegrationUtil.filterSingleMapMems(yearDimId, schemeIds, new ArrayList<String>() {
            {
                add(yearNum);
                add(ALL);
            }
        });
        Set<Long> yearSchemeIds = new HashSet<>();
        // Keeps every scheme id found in any list of the first map, minus those the second map
        // lists under the year number. Example: first map {Y1:[1,2], *:[3]} and second map
        // {Y1:[2]} give {1,3}.
        yearMemberPair.p1.values().forEach(yearSchemeIds::addAll);
        if (yearMemberPair.p2.get(yearNum) != null) {
            yearSchemeIds.removeAll(yearMemberPair.p2.get(yearNum));
        }
        // The period step runs on the year result, so a scheme must pass both. It uses the same
        // union-minus rule, keyed by the period number.
        Pair<Map<String, List<Long>>, Map<String, List<Long>>> periodMemberPair = IntegrationUtil.filterSingleMapMems(periodDimId, yearSchemeIds, new ArrayList<String>() {
            {
                add(periodNum);
                add(ALL);
            }
        });
        Set<Long> periodSchemeIds = new HashSet<>();
        periodMemberPair.p1.values().forEach(periodSchemeIds::addAll);
        if (periodMemberPair.p2.get(periodNum) != null) {
            periodSchemeIds.removeAll(periodMemberPair.p2.get(periodNum));
        }

        schemeIds = new ArrayList<>(periodSchemeIds);

        // The scenario check comes last and covers both single mappings and dimension-map default
        // targets.
        Set<Long> sidSet = filterByScenario(schemeIds, scenarioNum);
        List<String> needRemove = Lists.newArrayList();
        // Cells are gathered as "schemeId_orgId" keys first and removed afterwards, so the table
        // isn't changed while its cell view is being iterated.
        for (Table.Cell<Long, Long, DynamicObject> cell : schemeOrgIdMaps.cellSet()) {
            if (!sidSet.contains(cell.getRowKey())) {
                needRemove.add(cell.getRowKey() + "_" + cell.getColumnKey());
            }
        }
        for (String cellKey : needRemove) {
            String[] idArray = cellKey.split("_");
            schemeOrgIdMaps.remove(Long.parseLong(idArray[0]), Long.parseLong(idArray[1]));
        }

        if (schemeOrgIdMaps.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("未找到可执行的集成方案。", "BatchIntegrationMsServiceImpl_5", "fi-bcm-mservice", new Object[0]));
        }
        // Zero stands for no Entity filter.
        long entityOrgId = 0;
        Set<Long> rateOrgIdSet = new HashSet<>(IntegrationUtil.getRateOrgIdList(modelId));
        Object entity = param.get("Entity");
        if (entity != null) {
            // Entity must be a non-shared org number of this model; a shared org number is
            // rejected here as well.
            if (!orgRangeId.containsKey(entity)) {
                throw new KDBizException(String.format(ResManager.loadKDString("不存在编码为“%s”的非共享组织。", "BatchIntegrationMsServiceImpl_6", "fi-bcm-mservice", new Object[0]), entity));
            }
            entityOrgId = orgRangeId.get(entity);
        }
        String location = null;
        if (param.get("location") != null) {
            location = (String) param.get("location");
        }

        for(Table.Cell<Long, Long, DynamicObject> cell : schemeOrgIdMaps.cellSet()) {
            long orgId = cell.getColumnKey();
            long schemeId = cell.getRowKey();

            // Rate orgs are handled before the Entity and location check, so their pairs are added
            // even when that filter is set. The pair is added once per entry currently in
            // getCurrency4Rate(): two entries add it twice.
            if(rateOrgIdSet.contains(orgId)) {
                //保存汇率方案的币种
                IntegrationUtil.saveRateSchemeCurrency2IntEntity(integrateEntity, schemeId, orgRangeNum.get(orgId));
                List<Pair<Long, String>> currency4Rate = integrateEntity.getCurrency4Rate();
                for (int i = 0; i < currency4Rate.size(); i++) {
                    integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId, cell.getValue().getString("number"));
                }
                continue;
            }
            // This filter applies only when Entity and a non-empty location are both given; Entity
            // alone adds every pair. With the filter set, cells of other orgs are dropped, and so
            // are cells of the chosen org whose scheme location differs.
            if (entityOrgId != 0 && StringUtils.isNotEmpty(location)){
                DynamicObject scheme = cell.getValue();
                if (orgId == entityOrgId && StringUtils.equals(location, scheme.getString("location"))) {
                    integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId, cell.getValue().getString("number"));
                }
                continue;
            }
            integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId, cell.getValue().getString("number"));
        }
    }

    /**
     * Returns the union of two sets of scheme ids: those with a single mapping whose target member
     * number is the scenario, and those whose dimension-map default target is that number. Schemes
     * with neither are left out, and so are their cells in the caller.
     */
    private Set<Long> filterByScenario(List<Long> schemeIds, String scenarioNum) {
        Set<Long> result = new HashSet<>();
        QFBuilder qfb = new QFBuilder();
        qfb.add("schemeid", "in", schemeIds);
        qfb.add("targmembnumber", "in", scenarioNum);
        DynamicObject[] singMaps = BusinessDataServiceHelper.load("bcm_issinglemap", "schemeid.id", qfb.toArray());
        Arrays.stream(singMaps).forEach(item -> result.add(item.getLong("schemeid.id")));
        qfb.clear();
        qfb.add("scheme", "in", schemeIds);
        qfb.add("isdimmaptargentry.isdimmaptargdefval.targetmemnum", "=", scenarioNum);
        DynamicObject[] dimMaps = BusinessDataServiceHelper.load("bcm_isdimmap", "id,scheme.id", qfb.toArray());
        Arrays.stream(dimMaps).forEach(item -> result.add(item.getLong("scheme.id")));
        return result;
    }

}
