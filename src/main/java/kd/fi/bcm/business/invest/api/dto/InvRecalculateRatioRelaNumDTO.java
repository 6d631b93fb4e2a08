/*
 * Names the target model, scenario, year and period by number. InvRelationSearchHelper.fillIds
 * resolves the scenario, year and period numbers as members of the model number, so all four must
 * belong to the same model.
 */
package kd.fi.bcm.business.invest.api.dto;

public class InvRecalculateRatioRelaNumDTO {

    private String modelNum;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getScenarioNum() {
        return scenarioNum;
    }

    public void setScenarioNum(String scenarioNum) {
        this.scenarioNum = scenarioNum;
    }

    public String getYearNum() {
        return yearNum;
    }

    public void setYearNum(String yearNum) {
        this.yearNum = yearNum;
    }

    public String getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(String periodNum) {
        this.periodNum = periodNum;
    }
}
