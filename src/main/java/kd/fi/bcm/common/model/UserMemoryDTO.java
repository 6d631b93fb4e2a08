/*
 * Carries a user's remembered working selection: a model plus a scenario, year, org, currency,
 * period and consolidation scheme. Each one is stored as an id alongside its number and name.
 * Every field has a plain getter and setter with no checks, so the number and name match the id
 * only as far as the caller sets them together. The model and scheme ids are primitive longs,
 * while the other ids are boxed and can be null.
 */
package kd.fi.bcm.common.model;

public class UserMemoryDTO {

    /**
     * Defaults to 0 when never set, so a missing model looks the same as id 0.
     */
    private long modelId;
    private String modelNum;
    /**
     * A separate text from modelNum; nothing in this class derives one from the other.
     */
    private String modelShowNum;
    private String modelName;
    /**
     * Boxed so that an unset scenario stays null; yearId, orgId, currencyId and periodId work the
     * same way.
     */
    private Long sceneId;
    private String sceneNum;
    private String sceneName;
    private Long yearId;
    private String yearNum;
    private String yearName;
    private Long orgId;
    private String orgNum;
    private String orgName;
    private Long currencyId;
    private String currencyNum;
    private String currencyName;
    private Long periodId;
    private String periodNum;
    private String periodName;
    /**
     * Primitive like modelId, so an unset scheme reads as 0, not null.
     */
    private long cslschemeId;
    private String cslschemeName;
    private String cslschemeNum;

    public long getModelId() {
        return modelId;
    }

    /**
     * Takes a primitive, so a caller passing a null Long gets a NullPointerException on unboxing.
     */
    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getModelShowNum() {
        return modelShowNum;
    }

    public void setModelShowNum(String modelShowNum) {
        this.modelShowNum = modelShowNum;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns null when no scenario was set; assigning the result to a long then throws
     * NullPointerException.
     */
    public Long getSceneId() {
        return sceneId;
    }

    /**
     * Accepts null, which clears the scenario id.
     */
    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneNum() {
        return sceneNum;
    }

    public void setSceneNum(String sceneNum) {
        this.sceneNum = sceneNum;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public Long getYearId() {
        return yearId;
    }

    public void setYearId(Long yearId) {
        this.yearId = yearId;
    }

    public String getYearNum() {
        return yearNum;
    }

    public void setYearNum(String yearNum) {
        this.yearNum = yearNum;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyNum() {
        return currencyNum;
    }

    public void setCurrencyNum(String currencyNum) {
        this.currencyNum = currencyNum;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(String periodNum) {
        this.periodNum = periodNum;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    /**
     * Returns 0 both for a scheme that was never set and for an explicit 0.
     */
    public long getCslschemeId() {
        return cslschemeId;
    }

    public void setCslschemeId(long cslschemeId) {
        this.cslschemeId = cslschemeId;
    }

    public String getCslschemeName() {
        return cslschemeName;
    }

    public void setCslschemeName(String cslschemeName) {
        this.cslschemeName = cslschemeName;
    }

    public String getCslschemeNum() {
        return cslschemeNum;
    }

    public void setCslschemeNum(String cslschemeNum) {
        this.cslschemeNum = cslschemeNum;
    }
}
