// Stand-in for the other application's module (epbs): the applications it knows, with the cloud
// and app ids a dispatched call goes to.
package kd.epm.epbs.common.enums;

public enum AppTypeEnum {

    EPIC("epm", "epic");

    private final String coludNum;
    private final String mserivceAppId;

    AppTypeEnum(String coludNum, String mserivceAppId) {
        this.coludNum = coludNum;
        this.mserivceAppId = mserivceAppId;
    }

    public String getColudNum() {
        return coludNum;
    }

    public String getMserivceAppId() {
        return mserivceAppId;
    }
}
