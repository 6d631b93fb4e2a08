/*
 * Holds the formula, the pass and text flags a caller sets, and both side results. The results are
 * pulled from a CalculateService, whose getResult(this) returns an array with the left side at
 * index 0 and the right side at index 1.
 */
package kd.fi.bcm.business.chkcheck.model;

import java.math.BigDecimal;

import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.common.enums.chkcheck.CHKTypeEnum;

/**
 * One evaluation of a cross-check formula; its side values are taken from the calculation.
 */
public class ChkResultModel {

    private final ChkFormulaModel formula;
    private boolean pass;
    private boolean text;
    private BigDecimal leftresult;
    private BigDecimal rightresult;
    private String leftText;
    private String rightText;

    public ChkResultModel(ChkFormulaModel formula) {
        this.formula = formula;
    }

    public ChkFormulaModel getFormula() {
        return formula;
    }

    public Long getSetid() {
        return formula.getId();
    }

    public CHKTypeEnum getOpera() {
        return formula.getOpera();
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    /**
     * The text always holds String.valueOf of the value, so null becomes "null". The number is set
     * only for a BigDecimal, so a text or null value leaves it null.
     */
    public void setLeftresult(CalculateService service) {
        Object value = service.getResult(this)[0];
        leftText = String.valueOf(value);
        leftresult = value instanceof BigDecimal ? (BigDecimal) value : null;
    }

    /**
     * Calls getResult again rather than reusing the array from the left-side call.
     */
    public void setRightresult(CalculateService service) {
        Object value = service.getResult(this)[1];
        rightText = String.valueOf(value);
        rightresult = value instanceof BigDecimal ? (BigDecimal) value : null;
    }

    public BigDecimal getLeftresult() {
        return leftresult;
    }

    public BigDecimal getRightresult() {
        return rightresult;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
