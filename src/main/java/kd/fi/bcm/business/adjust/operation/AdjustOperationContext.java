/*
 * Carries the model, scenario, fiscal year and period ids an adjustment operation runs in, with
 * options that callers set before passing the same instance on. The ids are fixed at construction.
 * The number getters resolve members through MemberReader on every call. The options and the user
 * object map are plain mutable state shared by everyone holding the instance.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.HashMap;
import java.util.Map;

import kd.fi.bcm.business.adjust.model.AdjustDataSaveParam;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * The model, scenario, year and period an adjustment operation works in, with its options.
 */
public class AdjustOperationContext {

    private final long modelId;
    private final long scenarioId;
    private final long fyId;
    private final long periodId;
    private Long cslId;
    /**
     * Read by the continuation task to post-process its copies. Null leaves the copies as copyBill
     * saved them.
     */
    private AdjustDataSaveParam dataSaveParam;
    private boolean fromEmpCheckAPI;
    /**
     * AdjustOperationHelper.saveDataWithCheck reads the keys "isGenNum" and "isSysToMDD". An
     * absent key reads as null.
     */
    private final Map<String, Object> userObjects = new HashMap<>();

    public AdjustOperationContext(long modelId, long scenarioId, long fyId, long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.fyId = fyId;
        this.periodId = periodId;
    }

    public long getModelId() {
        return modelId;
    }

    public long getScenarioId() {
        return scenarioId;
    }

    public long getFyId() {
        return fyId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public String getModelNum() {
        return MemberReader.findModelNumberById(modelId);
    }

    public String getScenariodNum() {
        return MemberReader.findScenaMemberById(modelId, scenarioId).getNumber();
    }

    public String getFyNum() {
        return MemberReader.findFyMemberById(modelId, fyId).getNumber();
    }

    public String getPeriodNum() {
        return MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
    }

    public void setCslId(Long cslId) {
        this.cslId = cslId;
    }

    public AdjustDataSaveParam getDataSaveParam() {
        return dataSaveParam;
    }

    public void setDataSaveParam(AdjustDataSaveParam dataSaveParam) {
        this.dataSaveParam = dataSaveParam;
    }

    public boolean isFromEmpCheckAPI() {
        return fromEmpCheckAPI;
    }

    public void setFromEmpCheckAPI(boolean fromEmpCheckAPI) {
        this.fromEmpCheckAPI = fromEmpCheckAPI;
    }

    public void addUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    public Object getUserObject(String key) {
        return userObjects.get(key);
    }
}
