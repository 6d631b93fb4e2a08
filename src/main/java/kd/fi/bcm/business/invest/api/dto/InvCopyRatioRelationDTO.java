/*
 * Adds the source year and period ids to the four target ids; copyFromAnotherPeriod refuses the
 * request unless all six are set, and it reads the source rows from the target's own model and
 * scenario.
 */
package kd.fi.bcm.business.invest.api.dto;

/**
 * Copy the ratio relations of the source year and period into the year and period.
 */
public class InvCopyRatioRelationDTO extends InvRecalculateRatioRelationDTO {

    private Long srcYearId;
    private Long srcPeriodId;

    public Long getSrcYearId() {
        return srcYearId;
    }

    public void setSrcYearId(Long srcYearId) {
        this.srcYearId = srcYearId;
    }

    public Long getSrcPeriodId() {
        return srcPeriodId;
    }

    public void setSrcPeriodId(Long srcPeriodId) {
        this.srcPeriodId = srcPeriodId;
    }
}
