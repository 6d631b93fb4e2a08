/*
 * Carries one account row for MemberServiceHelper.batchCreateAccount, which turns number, name,
 * parent and scheme into a new account member and then copies the remaining values onto it.
 */
package kd.fi.bcm.business.dimension.api;

import java.util.Map;

/**
 * 批量新增科目的参数
 */
public class CreateAccountDTO {

    private Long applicantId;
    /**
     * Scheme number; empty means no scheme filter, otherwise it must name a scheme of the
     * dimension or the whole batch fails.
     */
    private String schemeNum;
    private String number;
    private String name;
    /**
     * Number of an existing member, or of one created by an earlier row of the same batch, within
     * the same scheme.
     */
    private String parentNum;
    private String drcrdirect;
    private String accounttype;
    /**
     * Each key is used as a field name of the new member and set to its value; a null map sets
     * nothing.
     */
    private Map<String, String> properties;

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

    public String getParentNum() {
        return parentNum;
    }

    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }

    public String getDrcrdirect() {
        return drcrdirect;
    }

    public void setDrcrdirect(String drcrdirect) {
        this.drcrdirect = drcrdirect;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(String accounttype) {
        this.accounttype = accounttype;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
