/*
 * Carries the number-form identifiers that assistant operations share, as plain mutable fields.
 * Each getter returns whatever was last set, or null until then, and nothing here checks or
 * converts the values. FlowOperateParam extends this class, so a flow request carries these five
 * values alongside its own.
 */
package kd.fi.bcm.formplugin.ai;

/**
 * The model (by show number), scenario, year, period and org of an operation.
 */
public class CommonParam {

    private String modelSNum;
    private String sceneNum;
    private String yearNum;
    private String periodNum;
    private String orgNum;

    public String getModelSNum() {
        return modelSNum;
    }

    public void setModelSNum(String modelSNum) {
        this.modelSNum = modelSNum;
    }

    public String getSceneNum() {
        return sceneNum;
    }

    public void setSceneNum(String sceneNum) {
        this.sceneNum = sceneNum;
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

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }
}
