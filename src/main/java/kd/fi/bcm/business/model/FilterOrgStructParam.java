/*
 * Immutable query scope for filtering orgs. The year comes in one of two forms, and each
 * constructor leaves the other form null, so readers must check which year getter is set.
 */
package kd.fi.bcm.business.model;

/**
 * The scope of the merge structure to filter orgs by: model, scenario, year (by id or by number) and period.
 */
public class FilterOrgStructParam {

    private final Long modelId;
    private final Long scenarioId;
    private final Long yearId;
    private final String yearNumber;
    private final Long periodId;

    public FilterOrgStructParam(Long modelId, Long scenarioId, Long yearId, Long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.yearId = yearId;
        this.yearNumber = null;
        this.periodId = periodId;
    }

    /**
     * Use this form when only the year number is known; getYearId then returns null.
     */
    public FilterOrgStructParam(Long modelId, Long scenarioId, String yearNumber, Long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.yearId = null;
        this.yearNumber = yearNumber;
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

    public String getYearNumber() {
        return yearNumber;
    }

    public Long getPeriodId() {
        return periodId;
    }
}
