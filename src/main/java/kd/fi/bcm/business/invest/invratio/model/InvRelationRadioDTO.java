/*
 * Input of InvRelationSearchHelper.addInvRelation. That method resolves every number against the
 * model number's members, requires a ratio in (0, 1] and distinct investor and investee, and
 * refuses a pair that already has a relation in the period.
 */
package kd.fi.bcm.business.invest.invratio.model;

import java.math.BigDecimal;

/**
 * The direct share ratio the investor org holds in the investee org in one period.
 */
public class InvRelationRadioDTO {

    private String modelNum;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;
    private String investorNum;
    private String investeeNum;
    /**
     * Becomes both the direct and the total ratio of the new relation; only a later recalculation
     * rounds totals to six decimals.
     */
    private BigDecimal shareRatio;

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

    public String getInvestorNum() {
        return investorNum;
    }

    public void setInvestorNum(String investorNum) {
        this.investorNum = investorNum;
    }

    public String getInvesteeNum() {
        return investeeNum;
    }

    public void setInvesteeNum(String investeeNum) {
        this.investeeNum = investeeNum;
    }

    public BigDecimal getShareRatio() {
        return shareRatio;
    }

    public void setShareRatio(BigDecimal shareRatio) {
        this.shareRatio = shareRatio;
    }
}
