/*
 * Declares model and dimension lookups: F7 list and tree queries from a parameter map, conversions
 * between a model id and its numbers, and name and existence checks for orgs and dimension
 * members.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface FlowOperateService {

    Map<String, Object> getF7QueryResultByF7QueryParam(Map<String, Object> queryParam);

    Map<String, Object> getF7TreeQueryResultByF7QueryParam(Map<String, Object> queryParam);

    Long getModelIdByModelSNum(String modelShowNum);

    String getDimensionName(long modelId, String dimensionNumber);

    String getModelNumberById(Long modelId);

    /**
     * Takes the model id as a String, unlike getModelNumberById, which takes a Long.
     */
    String getModelSNumberById(String modelId);

    String findEntityName(String modelNumber, String orgNumber);

    boolean isDimensionMemberExist(Long modelId, String dimType, String memberNum);

    String findDimensionMemberName(Long modelId, String dimType, String memberNum);
}
