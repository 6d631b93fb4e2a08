/*
 * Carries the arguments of QueryDimensionServiceHelper's member queries: the model and dimension
 * numbers pick the member entity and rows, and an optional scheme number narrows them.
 */
package kd.fi.bcm.business.dimension.api;

public class QueryMemberDTO {

    private Long userId;
    private String modelNum;
    /**
     * An unknown dimension number makes both queries return an empty result instead of failing.
     */
    private String dimNum;
    /**
     * Empty means every scheme; otherwise rows are limited to the scheme id looked up by this
     * number.
     */
    private String schemeNum;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getDimNum() {
        return dimNum;
    }

    public void setDimNum(String dimNum) {
        this.dimNum = dimNum;
    }

    public String getSchemeNum() {
        return schemeNum;
    }

    public void setSchemeNum(String schemeNum) {
        this.schemeNum = schemeNum;
    }

    private String scenarioNum;
    private String yearNum;
    private String periodNum;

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
