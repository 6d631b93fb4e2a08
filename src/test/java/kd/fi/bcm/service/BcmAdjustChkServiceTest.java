/*
 * Tests the service that runs check formulas against one adjustment bill. doCheck returns JSON
 * text with a boolean code, a message and one detail per known formula; the steps
 * getAdjustRowData, checkChkResult, clearOlapData and dealDetails are also called on their own.
 * adjustchk.json is reloaded before each test, and cube row counts show whether a check leaves
 * data behind.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.CubeStore;
import host.EntityStore;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.business.chkcheck.model.ChkFormulaModel;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.chkcheck.serviceHelper.ChkCheckServiceHelper;
import kd.fi.bcm.business.formula.calculate.CalculateService;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.common.api.chk.BcmAdjustChkDetail;

class BcmAdjustChkServiceTest {

    private final BcmAdjustChkService service = (BcmAdjustChkService) ServiceFactoryImpl.getService("BcmAdjustChkService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/adjustchk.json");
    }

    private JSONObject check(long billId, Long... formulaIds) {
        // Formula ids go in as a list; the JSON text answer is parsed for assertions.
        return JSON.parseObject(service.doCheck(billId, Arrays.asList(formulaIds)));
    }

    @Test
    void doCheckJudgesEachFormulaOnTheBillAlone() {
        // Four ids give three details because unknown formula 999 is dropped, and one failing
        // formula sets code false for the bill.
        JSONObject result = check(1001L, 501L, 502L, 503L, 999L);
        assertFalse(result.getBooleanValue("code"));
        assertEquals("勾稽检查不通过。", result.getString("message"));
        JSONArray detail = result.getJSONArray("detail");
        assertEquals(3, detail.size());
        // valueFormulaText is the formula with values filled in.
        assertEquals("100>=-100", detail.getJSONObject(0).getString("valueFormulaText"));
        assertTrue(detail.getJSONObject(0).getBooleanValue("status"));
        assertEquals("勾稽公式F02检查结果不通过。", detail.getJSONObject(1).getString("message"));
        // Formula 503 reads as plain 0 and still passes.
        assertEquals("0", detail.getJSONObject(2).getString("valueFormulaText"));
        assertTrue(detail.getJSONObject(2).getBooleanValue("status"));
    }

    @Test
    void doCheckLeavesCubeAndBillsAsTheyWere() {
        JSONObject result = check(1002L, 501L);
        assertTrue(result.getBooleanValue("code"));
        assertEquals("勾稽检查通过。", result.getString("message"));
        assertEquals("50>=-40", result.getJSONArray("detail").getJSONObject(0).getString("valueFormulaText"));
        // The cube keeps its two rows and bill 1002 stays unsynced, so the check keeps nothing it
        // wrote.
        assertEquals(2, CubeStore.query("M1", Collections.emptyMap()).size());
        assertFalse(EntityStore.rows("bcm_rptadjust").get(1).get("syncstatus").equals(true));
    }

    @Test
    void doCheckReportsWhatStopsIt() {
        // Each stop is a result message, not an exception; audit and merge-summary failures are
        // prefixed by their step.
        assertEquals("分录单据ID“9999”不存在。", check(9999L, 501L).getString("message"));
        assertEquals("分录不存在明细数据。", check(1003L, 501L).getString("message"));
        assertEquals("勾稽公式参数为空，跳过检查。", check(1001L).getString("message"));
        assertEquals("分录审核异常：分录ADJ4的组织数据已锁定。", check(1004L, 501L).getString("message"));
        assertEquals("合并汇总异常：组织E0201的币种与上级组织E02不同，需先折算。", check(1005L, 501L).getString("message"));
    }

    @Test
    void stepsReadTheBillAndClearOnePeriod() {
        // Row fields are dotted paths through the bill.
        Row row = service.getAdjustRowData(1001L);
        assertEquals("E0101", row.getString("adjust.entity.number"));
        assertEquals("FY2026", row.getString("year.number"));
        assertEquals("CNY", row.getString("currency.number"));
        // Bill 1003 has no entries, so no row comes back.
        assertNull(service.getAdjustRowData(1003L));
        List<BcmAdjustChkDetail> details = service.checkChkResult(1L, row, Arrays.asList(502L, 999L));
        assertEquals(1, details.size());
        assertEquals("1000=0", details.get(0).getValueFormulaText());
        // Afterwards the M1 cube is empty.
        service.clearOlapData(1L, 41L, 42L, 43L);
        assertTrue(CubeStore.query("M1", Collections.emptyMap()).isEmpty());
    }

    @Test
    void dealDetailsSkipsFormulasWithoutResultsAndPassesAnEmptyOne() {
        CalContext ctx = new CalContext("M1", "E0101", "FY2026", "M01", "Actual", "CNY");
        Map<Long, List<ChkResultModel>> results = new HashMap<>();
        // 501 has a result list holding only null, and 502 has no entry at all.
        results.put(501L, Collections.singletonList(null));
        List<BcmAdjustChkDetail> details = service.dealDetails(Arrays.asList(501L, 502L), results,
                new CalculateService(ctx), ctx, new HashMap<>());
        // 502, without results, is left out; 501's null result passes with an empty message.
        assertEquals(1, details.size());
        assertTrue(details.get(0).isStatus());
        assertEquals("", details.get(0).getMessage());
    }

    @Test
    void dealDetailsFailsAFormulaWhenALaterResultFails() {
        CalContext ctx = new CalContext("M1", "E0101", "FY2026", "M01", "Actual", "CNY");
        ctx.setProcessList(Collections.singletonList("Rpt"));
        // Results of both 501 and 502 go into one list, later handed to 501 alone.
        DynamicObject[] rows = BusinessDataServiceHelper.load("bcm_chkformulasetting", "id,number,lformula,opera,rformula",
                new QFilter("id", "in", Arrays.asList(501L, 502L)).toArray());
        CalculateService calc = new CalculateService(ctx);
        List<ChkResultModel> results = new ArrayList<>();
        for (DynamicObject row : rows) {
            ChkFormulaModel formula = new ChkFormulaModel();
            formula.loadDynaObj2Model(row, ChkCheckServiceHelper.getMemberData(rows), false);
            calc.addFormula(formula, results);
        }
        calc.batchCalculate(true);
        BcmAdjustChkDetail detail = service.dealDetails(Arrays.asList(501L), Collections.singletonMap(501L, results), calc, ctx,
                Collections.singletonMap(501L, "F01")).get(0);
        // 502's failing result in that list fails the detail for 501, and its text 1000=0 is
        // reported.
        assertFalse(detail.isStatus());
        assertEquals("1000=0", detail.getValueFormulaText());
    }
}
