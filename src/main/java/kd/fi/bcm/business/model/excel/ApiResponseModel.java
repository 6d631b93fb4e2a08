/*
 * Holds one result of any type, fixed at construction; callers must cast what getBackData returns.
 */
package kd.fi.bcm.business.model.excel;

/**
 * The answer of an operation called through the API, with the data it gives back.
 */
public class ApiResponseModel {

    private final Object backData;

    public ApiResponseModel(Object backData) {
        this.backData = backData;
    }

    public Object getBackData() {
        return backData;
    }
}
