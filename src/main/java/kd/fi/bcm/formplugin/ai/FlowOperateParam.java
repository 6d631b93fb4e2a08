/*
 * Adds the flow action and a currency to the shared model, scenario, year, period and org values.
 * The action code is fixed once the object is built, while the currency can be replaced later
 * through its setter.
 */
package kd.fi.bcm.formplugin.ai;

import java.util.List;

/**
 * A flow operation ("C" submit, "H" back) in one currency, optionally limited to stages.
 */
public class FlowOperateParam extends CommonParam {

    private final String operate;
    private String currencyNum;
    private List<String> stageNumbers;

    public FlowOperateParam(String operate, String currencyNum) {
        this.operate = operate;
        this.currencyNum = currencyNum;
    }

    public String getOperate() {
        return operate;
    }

    public String getCurrencyNum() {
        return currencyNum;
    }

    public void setCurrencyNum(String currencyNum) {
        this.currencyNum = currencyNum;
    }

    public List<String> getStageNumbers() {
        return stageNumbers;
    }
}
