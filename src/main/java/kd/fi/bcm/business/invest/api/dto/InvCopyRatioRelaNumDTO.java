/*
 * Adds the source year and period numbers to the recalculation's number fields;
 * copyFromAnotherPeriodByNum resolves them to ids within the same model number as the target.
 */
package kd.fi.bcm.business.invest.api.dto;

/**
 * Copy the ratio relations of the source year and period into the year and period, by numbers.
 */
public class InvCopyRatioRelaNumDTO extends InvRecalculateRatioRelaNumDTO {

    /**
     * Looked up with MemberReader.findFyMemberByNum against the model number, the same way as the
     * target year.
     */
    private String srcYearNum;
    private String srcPeriodNum;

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
