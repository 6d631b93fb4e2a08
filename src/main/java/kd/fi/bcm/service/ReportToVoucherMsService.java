/*
 * Declares an execute call on a JSON string and several isAuditted checks. They take either org,
 * book, year and period directly, a list of orgs with one Boolean per key, or a parameter map.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

public interface ReportToVoucherMsService {

    String execute(String json);

    boolean isAuditted(String org, String book, String year, Object period);

    Map<String, Object> isAuditted(Map<String, Object> param);

    Map<String, Boolean> isAudittedBatch(List<String> org, String book, String year, Object period);

    Map<String, Object> isAuditted4ict(Map<String, Object> param);

    Map<String, Object> isAudittedSingle(Map<String, Object> param);
}
