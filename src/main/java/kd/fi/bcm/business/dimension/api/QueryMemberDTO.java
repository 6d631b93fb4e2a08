package kd.fi.bcm.business.dimension.api;

public class QueryMemberDTO {

    private String modelNum;
    private String schemeNum;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getSchemeNum() {
        return schemeNum;
    }

    public void setSchemeNum(String schemeNum) {
        this.schemeNum = schemeNum;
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
