/*
 * Tests the checks that tell a ledger whether reports or flows of an org block reversing its close
 * or cancelling its reconciliation. The loaded data holds orgs, periods, reports and settings, and
 * each call gives an org, a year and a period or a date. The boolean forms answer true when
 * something blocks; the map forms answer a status and a message naming the blocking reports.
 * Further tests cover the report reader and the static readers of settings and period order.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class ReportToVoucherMsServiceTest {

    private final ReportToVoucherMsService service = (ReportToVoucherMsService) ServiceFactoryImpl.getService("ReportToVoucherMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/ledger-checks.json");
    }

    /**
     * java.sql.Date.valueOf parses yyyy-mm-dd and the result is also a java.util.Date.
     */
    private static Date day(String date) {
        return java.sql.Date.valueOf(date);
    }

    /**
     * The year is always 2024, given as a string.
     */
    private static Map<String, Object> param(String org, String period, Date date) {
        Map<String, Object> param = new HashMap<>();
        param.put("org", org);
        param.put("year", "2024");
        param.put("period", period);
        param.put("date", date);
        return param;
    }

    @Test
    void committedReportOfACheckedTemplateBlocksReversingTheClose() {
        assertTrue(service.isAuditted("E1", "book", "2024", "3"));
        assertTrue(service.isAuditted("E7", "book", "2024", day("2024-01-31")));
        // The same org and period given as an int answers false, unlike the string form above.
        assertFalse(service.isAuditted("E1", "book", "2024", 3));
    }

    @Test
    void mapFormGivesTheReasonForTheMappedLedgerOrg() {
        // Ledger org G1 is checked through the member it maps to, whose submitted report blocks;
        // report names are joined with ';'.
        Map<String, Object> result = service.isAuditted(param("G1", "1", day("2024-01-31")));
        assertEquals(true, result.get("status"));
        assertEquals("存在已上报报表“SM1_MRpt_FY2024_M_M03_CNY_E1_T1;”，不能反结账。", result.get("msg"));
        Map<String, Object> wrongDate = param("E1", "1", null);
        wrongDate.put("date", "2024-01-31");
        // A date passed as a string is answered with a parameter-type message instead of an
        // exception.
        assertTrue(((String) service.isAuditted(wrongDate).get("msg")).startsWith("参数类型异常"));
    }

    @Test
    void batchAnswersEachOrg() {
        // Each org is answered on its own key in the returned map.
        Map<String, Boolean> result = service.isAudittedBatch(Arrays.asList("E1", "E4", "E6"), "book", "2024", "3");
        assertEquals(Boolean.TRUE, result.get("E1"));
        assertEquals(Boolean.FALSE, result.get("E4"));
        assertEquals(Boolean.TRUE, result.get("E6"));
    }

    @Test
    void compiledReportOfACrossCheckedTemplateBlocksCancellingTheReconciliation() {
        Map<String, Object> param = param("E4", "4", day("2024-01-31"));
        // Type 1 finds the compiled report of E4 and refuses the cancel; type 3 answers false for
        // the same org and date.
        param.put("type", "1");
        assertEquals("存在编制完成报表“M1_MRpt_FY2024_M_M04_CNY_E4_T1;”，不能取消勾稽。", service.isAuditted4ict(param).get("msg"));
        param.put("type", "3");
        assertEquals(false, service.isAuditted4ict(param).get("status"));
    }

    @Test
    void singleChecksTheExactPeriodOnly() {
        // Only period 3 of E1 blocks, so period 4 answers false here.
        assertEquals(true, service.isAudittedSingle(param("E1", "3", null)).get("status"));
        assertEquals(false, service.isAudittedSingle(param("E1", "4", null)).get("status"));
        // E6 is blocked by its submitted flow rather than by a report.
        assertEquals("SM1 MRpt FY2024 M_M03    E6流程已提交不允许反结账。", service.isAudittedSingle(param("E6", "3", null)).get("msg"));
    }

    @Test
    void executeReadsTheReportsWithTheirCubeValues() {
        String answer = service.execute("{\"model\":\"M1\",\"org\":\"E2\",\"year\":\"FY2024\",\"period\":\"M_M03\"}");
        // No $ref markers appear, so every report is written out in full instead of as fastjson
        // back-references.
        assertFalse(answer.contains("$ref"));
        JSONArray reports = JSON.parseArray(answer);
        assertEquals(Arrays.asList("T1", "T2"), reports.stream().map(r -> ((JSONObject) r).getString("template")).collect(Collectors.toList()));
        for (Object report : reports) {
            // Each report carries the cube value 7 in its first data row.
            assertEquals(7, ((JSONObject) report).getJSONArray("data").getJSONObject(0).getIntValue("value"));
        }
        // An unknown model throws KDBizException.
        assertThrows(KDBizException.class, () -> service.execute("{\"model\":\"MX\",\"org\":\"E1\",\"year\":\"FY2024\",\"period\":\"M_M03\"}"));
    }

    @Test
    void staticReadersGiveTheSettingsAndThePeriodOrder() {
        // Both setting maps are keyed by model id.
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(ReportToVoucherMsServiceImpl.getCM018s().keySet().toArray()));
        assertEquals("2", ReportToVoucherMsServiceImpl.getCM070s().get(1L).p2);
        assertEquals(1, ReportToVoucherMsServiceImpl.getCM018Entitys().get(1L).size());
        Map<String, Integer> sort = ReportToVoucherMsServiceImpl.getPeriodSort(1L, "Period");
        // Periods are ranked 1 to 4 in the order M_M01, M_M03, M_M04, M_M12.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(sort.get("M_M01"), sort.get("M_M03"), sort.get("M_M04"), sort.get("M_M12")));
        // A dimension with no period members gives an empty order.
        assertTrue(ReportToVoucherMsServiceImpl.getPeriodSort(1L, "Entity").isEmpty());
    }

    @Test
    void exemptRangesHoldForTheirYearsAndEachTemplateExemptsByItsOwnRanges() {
        // E3 is exempt only in the year its range covers; E2 is exempt at period 12 but not at 3.
        assertFalse(service.isAuditted("E3", "book", "2023", "3"));
        assertTrue(service.isAuditted("E3", "book", "2024", "3"));
        assertFalse(service.isAuditted("E2", "book", "2024", "12"));
        assertTrue(service.isAuditted("E2", "book", "2024", "3"));
    }

    @Test
    void flowIsCheckedWhenTheReportsDoNotBlock() {
        // E8's reports do not block at period 12, and its flow is what answers true.
        assertTrue(service.isAuditted("E8", "book", "2024", "12"));
    }

    @Test
    void dateWindowRunsFromThePeriodOrTheDateOn() {
        // Given a period, the window starts there, so E1 at period 4 is not blocked although a
        // date is given.
        assertEquals(false, service.isAuditted(param("E1", "4", day("2024-01-31"))).get("status"));
        assertTrue(service.isAuditted("E7", "book", "2024", day("2024-01-31")));
        // For E7, only a date on or after its blocking period's end keeps that period outside the
        // window.
        assertFalse(service.isAuditted("E7", "book", "2024", day("2024-05-01")));
    }

    @Test
    void dateWindowOfTheCurrentYearKeepsLaterPeriodsEndingOnAnEarlierDay() {
        // The loaded fiscal year is renamed to the current one. The test is skipped before the
        // fourth month, when such a later period would not yet have ended.
        int year = LocalDate.now().getYear();
        assumeTrue(LocalDate.now().getMonthValue() >= 4);
        EntityStore.rows("bcm_fymembertree").stream().filter(r -> "FY2024".equals(r.get("number"))).forEach(r -> r.put("number", "FY" + year));
        assertTrue(service.isAuditted("E7", "book", String.valueOf(year), day(year + "-01-31")));
    }

    @Test
    void ledgerPeriodMappedToNoMemberIsCheckedUnderItsBuiltNumber() {
        // Period 03 maps to no member directly and is checked under the number the service builds,
        // giving the same answers as period 3.
        assertEquals("存在已上报报表“SM1_MRpt_FY2024_M_M03_CNY_E1_T1;”，不能反结账。", service.isAuditted(param("E1", "03", day("2024-01-31"))).get("msg"));
        assertEquals(true, service.isAudittedSingle(param("E1", "03", null)).get("status"));
        Map<String, Object> param = param("E4", "04", day("2024-01-31"));
        param.put("type", "1");
        assertEquals("存在编制完成报表“M1_MRpt_FY2024_M_M04_CNY_E4_T1;”，不能取消勾稽。", service.isAuditted4ict(param).get("msg"));
    }

    @Test
    void processSelectionDecidesWhetherCompiledReportsCount() {
        // E4's compiled reports do not block under its process selection, while E5's do.
        assertFalse(service.isAuditted("E4", "book", "2024", "4"));
        assertTrue(service.isAuditted("E5", "book", "2024", "4"));
    }
}
