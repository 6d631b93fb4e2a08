/*
 * Holds the biztype value used to select or write link-mapping rows of one kind; API_CHECK_RECORD
 * stores "apicheck".
 */
package kd.fi.bcm.common.enums.adjust;

/**
 * The kinds of rows in bcm_linkmapping_new; the biz type is the value of the row's biztype field.
 */
public enum LinkAdjustMappingEnum {

    API_CHECK_RECORD("apicheck");

    private final String bizType;

    LinkAdjustMappingEnum(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }
}
