/*
 * Turns a parameter map naming a model, scenario, year, period and optionally an entity into one
 * submitted integration task made of org-scheme pairs. execute calls validate first, which sets
 * the instance fields that buildIntegrateEntity and setOrgAndScheme then read, so that order must
 * hold. setOrgAndScheme chooses the orgs, aborts if any of them is archived or submitted in merge
 * control, and matches scheme assignment ranges against those orgs. It then narrows the schemes by
 * scenario and date before adding the pairs. Every rejection is a KDBizException with a localized
 * message.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.fi.bcm.common.enums.HWModelTypeEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

public class BatchEntryIntegrationMsServiceImpl implements BatchEntryIntegrationMsService {

    /**
     * These fields are overwritten by validate on each call to execute and then read by the later
     * steps, so they describe only the request being processed.
     */
    private DynamicObject model;
    private Long modelId;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;
    private String entityNum;
    /**
     * True when the model's HW parameter type equals the LG number. It switches setOrgAndScheme to
     * the single requested org and to schemes whose location is PR.
     */
    private boolean isLG;

    public boolean execute(Map<String, Object> param) {
        validate(param);
        IntegrateEntity integrateEntity = new IntegrateEntity();
        buildIntegrateEntity(integrateEntity);
        setOrgAndScheme(integrateEntity);
        IntegrateDispatcher2.submitTask2(integrateEntity, true, true, null);
        // Reached only when no earlier step threw, so a false result is never returned.
        return true;
    }

    private void buildIntegrateEntity(IntegrateEntity integrateEntity) {
        // Each getMember call throws if its number is not found in this model, so the entity is
        // filled only after all three dimensions resolve.
        integrateEntity.setModel(modelId, model.getString("number"));
        DynamicObject scenarioMember = getMember("Scenario", scenarioNum);
        integrateEntity.setScene(scenarioMember.getLong("id"), scenarioNum);
        DynamicObject yearMember = getMember("Year", yearNum);
        integrateEntity.setYear(yearMember.getLong("id"), yearNum);
        DynamicObject periodMember = getMember("Period", periodNum);
        integrateEntity.setPeriod(periodMember.getLong("id"), periodNum);
        // The currency does not come from the parameters: it is always the currency member
        // numbered "EC" in this model.
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and("number", "=", "EC");
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bcm_currencymembertree", "id,number", new QFilter[]{filter});
        integrateEntity.setCurrency(currency.getLong("id"),currency.getString("number"));
    }

    private void setOrgAndScheme(IntegrateEntity integrateEntity) {
        QFilter filter = new QFilter("model", "=", modelId);
        // Only assignments of enabled schemes whose target is numbered NG and whose source is
        // numbered MIDLIB are loaded.
        filter.and(QFilter.of("scheme.enable = ?", Boolean.TRUE));
        filter.and(QFilter.of("scheme.istarg.number = ?", "NG"));
        filter.and(QFilter.of("scheme.issrc.number = ?", "MIDLIB"));
        String selectProperties = "scheme,entity,property,propertyvalue,range";
        DynamicObject[] schemeAssignEntitys = BusinessDataServiceHelper.load("bcm_isschemeassignentity", selectProperties, new QFilter[]{filter});
        DynamicObjectCollection orgs;
        // In LG mode the org set is exactly the one org named by the Entity parameter.
        if (isLG) {
            QFilter orgFilter = new QFilter("model", "=", modelId);
            orgFilter.and("number", "=", entityNum);
            orgs = QueryServiceHelper.query("bcm_entitymembertree",
                    "id,number,storagetype", new QFilter[]{orgFilter});
            if (orgs == null || orgs.size() == 0) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString("编码“%1$s”的组织不存在，请检查组织编码参数。",
                                        "BatchEntryIntegrationMsServiceImpl_4", "fi-bcm-mservice", new Object[0]),
                                entityNum));
            }
            // A shared-storage org cannot be integrated, so the named org is rejected outright
            // rather than silently skipped.
            if (orgs.get(0).getString("storagetype").equals(StorageTypeEnum.SHARE.index)) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString("编码“%1$s”的组织是共享存储类型，不支持集成。",
                                        "BatchEntryIntegrationMsServiceImpl_5", "fi-bcm-mservice", new Object[0]),
                                entityNum));
            }
        } else {
            // Outside LG mode every org of the model is taken except those with shared storage.
            QFilter orgFilter = new QFilter("model", "=", modelId);
            orgFilter.and("storagetype", "!=", StorageTypeEnum.SHARE.index);
            orgs = QueryServiceHelper.query("bcm_entitymembertree",
                    "id,number", new QFilter[]{orgFilter});
            if (orgs == null || orgs.size() == 0) {
                throw new KDBizException(ResManager.loadKDString("体系下没有非共享属性的组织，请先维护。",
                        "BatchEntryIntegrationMsServiceImpl_6", "fi-bcm-mservice", new Object[0]));
            }
        }
        /**
         * 检查组织的归档状态和流程状态
         */
        for (DynamicObject org : orgs) {
            // Empty defaults let an org with no merge control record pass all three status checks.
            String archiveStatus = "";
            String flowStatus = "";
            QFilter controlFilter = new QFilter("model", "=", modelId);
            controlFilter.and("org", "=", org.getString("id"));
            // The control record must match the requested scenario, year and period numbers, so
            // statuses from other periods do not block the run.
            controlFilter.and("scenario.number", "=", scenarioNum).and("year.number", "=", yearNum).and("period.number", "=", periodNum);
            DynamicObject control = QueryServiceHelper.queryOne("bcm_mergecontrolentity",
                    "archivestatus,flowstatus", new QFilter[]{controlFilter});
            if (control !=null){
                archiveStatus = control.getString("archivestatus");
                flowStatus = control.getString("flowstatus");
            }
            // One blocked org aborts the whole run, and no pairs are submitted for the other orgs.
            if (archiveStatus.equals("D")) {
                throw new KDBizException(ResManager.loadKDString("智能合并下该组织的归档状态为“已归档”，不允许调度。",
                        "BatchEntryIntegrationMsServiceImpl_8", "fi-bcm-mservice", new Object[0]));
            }
            if (flowStatus.equals("C")) {
                throw new KDBizException(ResManager.loadKDString("智能合并下该组织的流程状态为“已提交”，不允许调度",
                        "BatchEntryIntegrationMsServiceImpl_9", "fi-bcm-mservice", new Object[0]));
            }
            if (flowStatus.equals("D")) {
                throw new KDBizException(ResManager.loadKDString("智能合并下该组织的流程状态为“已归档”，不允许调度。",
                        "BatchEntryIntegrationMsServiceImpl_10", "fi-bcm-mservice", new Object[0]));
            }
        }
        // Number to id is used to test range members by number, and id to number is used to label
        // each pair when it is added.
        Map<String, Long> orgRangeId = new HashMap<>(16);
        Map<Long, String> orgRangeNum = new HashMap<>(16);
        orgs.forEach(org -> {
            orgRangeId.put(org.getString("number"), org.getLong("id"));
            orgRangeNum.put(org.getLong("id"), org.getString("number"));
        });
        // Rows are scheme ids and columns are org ids, so an org appears at most once per scheme.
        // The cell value is the scheme object, read later for its location and number.
        Table<Long, Long, DynamicObject> schemeOrgIdMaps = HashBasedTable.create();
        for (DynamicObject schemeAssign : schemeAssignEntitys) {
            DynamicObject entity = schemeAssign.getDynamicObject("entity");
            boolean isCustom = false;
            long memberId;
            String memberNumber;
            // An assignment without an entity is taken to name a custom property value instead,
            // and it is skipped when that value is empty.
            if (entity == null) {
                isCustom = true;
                DynamicObject propertyvalue = schemeAssign.getDynamicObject("propertyvalue");
                if (ObjectUtils.isEmpty(propertyvalue)) {
                    continue;
                }
                memberId = propertyvalue.getLong("id");
                memberNumber = propertyvalue.getString("number");
                //自定义属性组织
            } else {
                memberId = entity.getLong("id");
                memberNumber = entity.getString("number");
            }
            // The assignment's member and its range value are expanded. Each item passed to the
            // callback counts only if its number is one of the orgs chosen above.
            MembRangeItem rangeItem = new MembRangeItem("bcm_entitymembertree",
                    memberId, memberNumber, RangeEnum.getRangeByVal(schemeAssign.getInt("range")), isCustom, modelId);
            rangeItem.matchItems(c -> {
                if (orgRangeId.containsKey(c.number)) {
                    DynamicObject scheme = schemeAssign.getDynamicObject("scheme");
                    if (scheme != null) {
                        Long schemeId = scheme.getLong("id");
                        // Each org matched for a scheme gives one org-scheme pair; a pair matched
                        // again, by this assignment or a later one, is kept once.
                        if (!schemeOrgIdMaps.contains(schemeId, orgRangeId.get(c.number))) {
                            schemeOrgIdMaps.put(schemeId, orgRangeId.get(c.number), scheme);
                        }
                    }
                }
            });
        }
        // The row keys are copied into a list handed to filterSchemeByScenarioAndDate. The list is
        // then treated as the surviving schemes, and cells whose scheme is absent from it are
        // removed.
        List<Long> schemeIds = new ArrayList<>(schemeOrgIdMaps.rowKeySet());
        IntegrationUtil.filterSchemeByScenarioAndDate(modelId, scenarioNum, periodNum, yearNum, schemeIds);
        schemeOrgIdMaps.cellSet().removeIf(cell -> !schemeIds.contains(cell.getRowKey()));
        // An empty table means no assignment matched a chosen org, or the scenario and date filter
        // removed every matched scheme.
        if (schemeOrgIdMaps.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("未找到可执行的集成方案。",
                    "BatchEntryIntegrationMsServiceImpl_7", "fi-bcm-mservice", new Object[0]));
        }
        // Example: with schemes 1 and 2 both covering org 10, the cells are (1,10) and (2,10). If
        // only scheme 1 survives filtering, a single pair is added, for org 10 and scheme 1.
        for (Table.Cell<Long, Long, DynamicObject> cell : schemeOrgIdMaps.cellSet()) {
            Long orgId = cell.getColumnKey();
            Long schemeId = cell.getRowKey();
            DynamicObject scheme = cell.getValue();
            // In LG mode a pair is added only when the scheme's location is PR, compared ignoring
            // case, and other cells are passed over.
            if (isLG) {//只保留location为PR的方案
                if ("PR".equalsIgnoreCase(scheme.getString("location"))) {
                    integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId, cell.getValue().getString("number"));
                }
                continue;
            }
            integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId, cell.getValue().getString("number"));
        }
    }

    /**
     * Reads the four member numbers, resolves the model by its show number, and loads the model's
     * HW parameter record. The fields it sets are needed by all later steps.
     */
    private void validate(Map<String, Object> param) {
        // 编码
        scenarioNum = (String) param.get("Scenario");
        yearNum = (String) param.get("Year");
        periodNum = (String) param.get("Period");
        entityNum = (String) param.get("Entity");
        Object modelShowNum = param.get("model");
        QFilter modelFilter = new QFilter("shownumber", "=", modelShowNum);
        model = BusinessDataServiceHelper.loadSingleFromCache("bcm_model", "id,number", new QFilter[]{modelFilter});
        if (model == null) {
            throw new KDBizException(
                    String.format(
                            ResManager.loadKDString("编码“%1$s”的体系不存在，请检查体系编码参数。",
                                    "BatchEntryIntegrationMsServiceImpl_1", "fi-bcm-mservice", new Object[0]),
                            modelShowNum));
        }
        modelId = model.getLong("id");
        QFilter configFilter = new QFilter("model", "=", modelId);
        DynamicObject hwParam = BusinessDataServiceHelper.loadSingleFromCache("bcm_hwparam", new QFilter[]{configFilter});
        if (hwParam == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("编码%1$s的体系未在“参数设置-华为参数设置”中配置，请前往配置后重试",
                    "BatchEntryIntegrationMsServiceImpl_2", "fi-bcm-mservice", new Object[0]), modelShowNum));
        }
        // The type decides LG mode, which later limits orgs and schemes.
        isLG = hwParam.getString("type").equals(HWModelTypeEnum.LG.getNumber());
        // The Entity parameter is mandatory only in LG mode and ignored otherwise.
        if (isLG && (entityNum == null)) {
            throw new KDBizException(ResManager.loadKDString("缺少“Entity”组织编码参数。",
                    "BatchEntryIntegrationMsServiceImpl_11", "fi-bcm-mservice", new Object[0]));
        }
    }

    /**
     * SysDimensionEnum maps the dimension name to its member tree entity. The member is then
     * looked up by number within the current model, so modelId must already be set by validate.
     */
    private DynamicObject getMember(String dimensionNum, String memberNum) {
        // 维度
        SysDimensionEnum dimension = SysDimensionEnum.getEnumByNumber(dimensionNum);
        // 取成员
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and("number", "=", memberNum);
        DynamicObject member = BusinessDataServiceHelper.loadSingleFromCache(dimension.getMemberTreemodel(), "id,number", new QFilter[]{filter});
        if (member == null) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("成员编码“%1$s”不存在，请检查参数“%2$s”。",
                                    "BatchEntryIntegrationMsServiceImpl_3", "fi-bcm-mservice", new Object[0]),
                            memberNum, dimensionNum));
        }
        return member;
    }

}
