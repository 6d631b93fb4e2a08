package kd.fi.bcm.business.model;

/**
 * The scope of the merge structure to filter orgs by: model, scenario, year (by number) and period.
 */
public class FilterOrgStructParam {

    private final Long modelId;
    private final Long scenarioId;
    private final String yearNumber;
    private final Long periodId;

    public FilterOrgStructParam(Long modelId, Long scenarioId, String yearNumber, Long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.yearNumber = yearNumber;
        this.periodId = periodId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public String getYearNumber() {
        return yearNumber;
    }

    public Long getPeriodId() {
        return periodId;
    }
}
