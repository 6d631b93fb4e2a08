package kd.fi.bcm.business.invest.api.dto;

/**
 * Copy the ratio relations of the source year and period into the year and period.
 */
public class InvCopyRatioRelationDTO {

    private Long modelId;
    private Long scenarioId;
    private Long yearId;
    private Long periodId;
    private Long srcYearId;
    private Long srcPeriodId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public Long getYearId() {
        return yearId;
    }

    public void setYearId(Long yearId) {
        this.yearId = yearId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getSrcYearId() {
        return srcYearId;
    }

    public void setSrcYearId(Long srcYearId) {
        this.srcYearId = srcYearId;
    }

    public Long getSrcPeriodId() {
        return srcPeriodId;
    }

    public void setSrcPeriodId(Long srcPeriodId) {
        this.srcPeriodId = srcPeriodId;
    }
}
