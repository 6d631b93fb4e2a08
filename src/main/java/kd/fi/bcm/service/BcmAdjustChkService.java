/*
 * Declares checks of an adjustment bill against formulas. A bill is read as a Row and checked
 * against a list of formula ids. The per-formula ChkResultModel lists, grouped under formula ids,
 * are turned into BcmAdjustChkDetail entries with a CalculateService and a CalContext. OLAP data
 * is cleared by model, scenario, year and period id.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.common.api.chk.BcmAdjustChkDetail;

public interface BcmAdjustChkService {

    String doCheck(Long adjustBillId, List<Long> formulaIds);

    void clearOlapData(long modelId, long scenarioId, long yearId, long periodId);

    List<BcmAdjustChkDetail> checkChkResult(long modelId, Row adjustRow, List<Long> formulaList);

    List<BcmAdjustChkDetail> dealDetails(List<Long> formulaList, Map<Long, List<ChkResultModel>> formulaResMap,
            CalculateService service, CalContext ctx, Map<Long, String> formulaNumberMap);

    Row getAdjustRowData(long adjustId);
}
