// Stand-in for the other application's module (epbs): the kinds of business model.
package kd.epm.epbs.common.enums.model;

public enum EpicBizModelTypeEnum {

    MULTI("multi");

    private final String value;

    EpicBizModelTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
