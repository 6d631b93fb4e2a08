/*
 * Declares the adjustment entry operations. Most take and return loose maps, and
 * backIntegrateAdjustEntry returns an OperationResult. Three build calls take a context map plus
 * the adjustments, either as maps or as head rows with their data rows.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface AdjustMsService {

    List<Map<String, Object>> queryIntegrateAdjustEntryFields();

    /**
     * Takes one parameter string and returns a list of strings.
     */
    List<String> queryCMProcssMember(String paramStr);

    Map<String, Object> createIntegrateAdjustEntry(Map<String, Object> parameters);

    OperationResult backIntegrateAdjustEntry(Map<String, Object> parameters);

    Map<String, Object> continueEntry(Map<String, Object> parameters);

    Map<String, Object> audit(Map<String, Object> parameters);

    Map<String, Object> copy(Map<String, Object> parameters);

    Map<String, Object> deleteAutoEntry(Map<String, Object> parameters);

    Map<String, Object> createAutoAdjust(Map<String, Object> parameters);

    Map<String, Object> buildAdjustWithNumMap(Map<String, Object> ctx, List<Map<String, Object>> adjusts);

    Map<String, Object> buildAdjustWithMap(Map<String, Object> ctx, List<Map<String, Object>> ajusts);

    /**
     * adjustDatas holds the data rows grouped under Long keys, separate from the adjustHeads list.
     */
    Map<String, Object> buildAdjustWithDynamic(Map<String, Object> ctx, List<DynamicObject> adjustHeads, Map<Long, List<DynamicObject>> adjustDatas);
}
