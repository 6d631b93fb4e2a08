/*
 * Carries one org row for batchCreateEntity; the parent number must resolve within the same
 * scheme.
 */
package kd.fi.bcm.business.dimension.api;

/**
 * 批量新增组织的参数：修改参数之外再加上级编码
 */
public class CreateEntityDTO extends UpdateEntityDTO {

    private String parentNum;

    public String getParentNum() {
        return parentNum;
    }

    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }
}
