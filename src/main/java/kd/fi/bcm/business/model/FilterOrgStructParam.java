package kd.fi.bcm.business.model;

/**
 * 按合并结构过滤组织的参数：体系、情景、财年、期间
 */
public class FilterOrgStructParam {

    private final Long modelId;
    private final Long scenarioId;
    private final Long yearId;
    private final Long periodId;

    public FilterOrgStructParam(Long modelId, Long scenarioId, Long yearId, Long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.yearId = yearId;
        this.periodId = periodId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public Long getYearId() {
        return yearId;
    }

    public Long getPeriodId() {
        return periodId;
    }
}
