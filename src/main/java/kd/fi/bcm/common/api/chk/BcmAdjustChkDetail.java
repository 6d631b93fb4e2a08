/*
 * A mutable bean filled in field by field after construction. Only the formula id is fixed at
 * creation; status stays false and the texts stay null until they are set.
 */
package kd.fi.bcm.common.api.chk;

/**
 * Result of one cross-check formula.
 */
public class BcmAdjustChkDetail {

    private final Long formulaId;
    private String number;
    private String fullFormulaText;
    private String valueFormulaText;
    private String message;
    private boolean status;

    public BcmAdjustChkDetail(Long formulaId) {
        this.formulaId = formulaId;
    }

    public Long getFormulaId() {
        return formulaId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFullFormulaText() {
        return fullFormulaText;
    }

    public void setFullFormulaText(String fullFormulaText) {
        this.fullFormulaText = fullFormulaText;
    }

    public String getValueFormulaText() {
        return valueFormulaText;
    }

    public void setValueFormulaText(String valueFormulaText) {
        this.valueFormulaText = valueFormulaText;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The getter is named isStatus to match the boolean property status, so bean tools such as
     * fastjson in BcmAdjustChkResult.toString pick it up.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
