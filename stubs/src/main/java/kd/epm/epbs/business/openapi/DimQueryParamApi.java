// Stand-in for the other application's module: the parameters of a dimension query.
package kd.epm.epbs.business.openapi;

public class DimQueryParamApi {

    private String reportType;
    private String modelShowNumber;
    private String bizModelNumber;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getModelShowNumber() {
        return modelShowNumber;
    }

    public void setModelShowNumber(String modelShowNumber) {
        this.modelShowNumber = modelShowNumber;
    }

    public String getBizModelNumber() {
        return bizModelNumber;
    }

    public void setBizModelNumber(String bizModelNumber) {
        this.bizModelNumber = bizModelNumber;
    }
}
