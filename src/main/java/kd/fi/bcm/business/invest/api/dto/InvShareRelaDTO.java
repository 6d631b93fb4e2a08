/*
 * One row to upsert through InvShareRelaHelper.save, which looks up the investor and investee as
 * entities of the model number and rejects an entry whose shareRatio is null.
 */
package kd.fi.bcm.business.invest.api.dto;

import java.math.BigDecimal;

/**
 * A shareholding: the investor org holds the share ratio of the investee org.
 */
public class InvShareRelaDTO {

    private String modelNum;
    private String investorNum;
    private String investeeNum;
    /**
     * Stored as given: save checks only that it is present, not its range.
     */
    private BigDecimal shareRatio;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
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
