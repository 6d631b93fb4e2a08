/*
 * Every call takes the same loose parameter map and returns its result as a single String, so each
 * caller parses the result itself. No call declares a checked exception, and the map's keys are
 * not typed here.
 */
package kd.fi.bcm.service.analysis;

import java.util.Map;

/**
 * The light-analysis interface: models, cubes, dimensions and measures, members and data, each as
 * a JSON result.
 */
public interface AnalysisService {

    String getDatabaseList(Map<String, Object> params);

    String getCubeList(Map<String, Object> params);

    String getDimensionAndMeasureList(Map<String, Object> params);

    String getDimensionMemberList(Map<String, Object> params);

    String getDataSet(Map<String, Object> params);

    String getDimensionFilterText(Map<String, Object> params);

    String getDimensionFilterMembers(Map<String, Object> params);
}
