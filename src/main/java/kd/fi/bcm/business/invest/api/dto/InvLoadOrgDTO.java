/*
 * Names the model, cslscheme, scenario, year, period and entity of an org load by number, plus a
 * collection of case numbers. Every field is a raw number rather than an id, so a receiver must
 * resolve each one before it can query. Nothing here checks that a field is set.
 */
package kd.fi.bcm.business.invest.api.dto;

import java.util.Collection;

public class InvLoadOrgDTO {

    private String modelNum;
    private String cslschemeNum;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;
    private String entityNum;
    /**
     * Stored as the caller's own collection, not a copy; null and empty pass through unchanged.
     */
    private Collection<String> invCaseNums;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getCslschemeNum() {
        return cslschemeNum;
    }

    public void setCslschemeNum(String cslschemeNum) {
        this.cslschemeNum = cslschemeNum;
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

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public Collection<String> getInvCaseNums() {
        return invCaseNums;
    }

    public void setInvCaseNums(Collection<String> invCaseNums) {
        this.invCaseNums = invCaseNums;
    }
}
