package kd.fi.bcm.business.dimension.api;

public class QueryMemberDTO {

    private String modelNum;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }
}
