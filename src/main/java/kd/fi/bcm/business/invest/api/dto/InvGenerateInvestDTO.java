/*
 * Bundles model, scenario, year and period ids with a set of org node ids and a set of template
 * strings as one request. It is a plain holder with no checks, so nulls pass through. The setters
 * store the caller's sets themselves rather than copies, so later changes by the caller show
 * through the getters.
 */
package kd.fi.bcm.business.invest.api.dto;

import java.util.Set;

public class InvGenerateInvestDTO {

    private Long modelId;
    private Long scenarioId;
    private Long yearId;
    private Long periodId;
    private Set<Long> orgNodes;
    private Set<String> templationSet;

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

    public Set<Long> getOrgNodes() {
        return orgNodes;
    }

    public void setOrgNodes(Set<Long> orgNodes) {
        this.orgNodes = orgNodes;
    }

    public Set<String> getTemplationSet() {
        return templationSet;
    }

    public void setTemplationSet(Set<String> templationSet) {
        this.templationSet = templationSet;
    }
}
