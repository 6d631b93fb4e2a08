/*
 * Holds the target model, scenario, year and period by id. recalculateRatioRelation needs all four
 * to be set and non-zero, and fillIds fills exactly these four, so the copy request can extend
 * this class and reuse it.
 */
package kd.fi.bcm.business.invest.api.dto;

public class InvRecalculateRatioRelationDTO {

    private Long modelId;
    private Long scenarioId;
    private Long yearId;
    private Long periodId;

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
}
