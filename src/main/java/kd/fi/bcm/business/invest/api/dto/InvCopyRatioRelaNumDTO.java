package kd.fi.bcm.business.invest.api.dto;

/**
 * Copy the ratio relations of the source year and period into the year and period, by numbers.
 */
public class InvCopyRatioRelaNumDTO {

    private String modelNum;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;
    private String srcYearNum;
    private String srcPeriodNum;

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

    public String getSrcYearNum() {
        return srcYearNum;
    }

    public void setSrcYearNum(String srcYearNum) {
        this.srcYearNum = srcYearNum;
    }

    public String getSrcPeriodNum() {
        return srcPeriodNum;
    }

    public void setSrcPeriodNum(String srcPeriodNum) {
        this.srcPeriodNum = srcPeriodNum;
    }
}
