/*
 * Carries one org row for batchUpdateEntity, which finds the member by number within the scheme
 * and changes only the values that are given.
 */
package kd.fi.bcm.business.dimension.api;

/**
 * 批量修改组织的参数：按编码（及视图）找到组织，改其名称、币种
 */
public class UpdateEntityDTO {

    private Long applicantId;
    /**
     * Empty searches every scheme; an unknown scheme number fails the batch.
     */
    private String schemeNum;
    private String number;
    private String name;
    /**
     * Currency member number; empty keeps the current currency, and an unknown number fails the
     * batch.
     */
    private String currency;

    public Long getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(Long applicantId) {
        this.applicantId = applicantId;
    }

    public String getSchemeNum() {
        return schemeNum;
    }

    public void setSchemeNum(String schemeNum) {
        this.schemeNum = schemeNum;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
