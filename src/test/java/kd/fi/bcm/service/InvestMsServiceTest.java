/*
 * Tests InvestMsService on an investment fixture. It covers common merge parents, share relations,
 * elimination entries from investment sheets, copying and recalculating ratio relations, org
 * change cases, sheet generation and adding single relations. Requests arrive as byte-serialised
 * maps, JSON strings or parameter maps, and answers are JSON strings or maps carrying codes,
 * messages and counts. Written rows are read from EntityStore, keyed as "investor-investee" ids by
 * rows. User 1 is set before each test, and tests switch to 2 or 3 to reach permission branches.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.epm.epbs.common.util.Pair;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.common.util.ObjectSerialUtil;

class InvestMsServiceTest {

    /**
     * A JSON fragment without braces. Tests wrap it in braces or use replace to swap M01 or
     * Actual, and each of those strings occurs only once here.
     */
    private static final String PERIOD_JAN = "\"modelNum\":\"M1\",\"scenarioNum\":\"Actual\",\"yearNum\":\"FY2026\",\"periodNum\":\"M01\"";

    private final InvestMsService service = (InvestMsService) ServiceFactoryImpl.getService("InvestMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/invest.json");
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * Maps each row's investor-investee id pair to the field as a BigDecimal with trailing zeros
     * stripped, so 0.80 equals new BigDecimal("0.8"). When two rows share a pair, the later row in
     * store order wins. A missing field becomes "null" and throws NumberFormatException.
     */
    private static Map<String, Object> rows(String entity, String key) {
        return EntityStore.rows(entity).stream().collect(Collectors.toMap(r -> r.get("investor") + "-" + r.get("investee"),
                r -> new BigDecimal(String.valueOf(r.get(key))).stripTrailingZeros(), (earlier, later) -> later));
    }

    /**
     * Fixes model 1, year 301 and period 401. The sheet ids go into a HashSet, so duplicates
     * collapse and their order is lost.
     */
    private static Map<String, Object> sheetParams(long scenario, long org, Long... sheets) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", 1L);
        params.put("scenario", scenario);
        params.put("year", 301L);
        params.put("period", 401L);
        params.put("org", org);
        params.put("investPaperPks", new HashSet<>(Arrays.asList(sheets)));
        return params;
    }

    @Test
    void commonMergeNodeIsTheLowestSharedNonLeafNode() {
        // Investor A is paired with B, C, itself and ZZ, and only B and C appear in the answer.
        // The map is byte-serialised with ObjectSerialUtil before the call.
        Map<String, Object> param = new HashMap<>();
        param.put("queryMemberDTO", "{\"schemeNum\":\"S1\"," + PERIOD_JAN + "}");
        param.put("orgNums", Arrays.asList(new Pair<>("A", "B"), new Pair<>("A", "C"), new Pair<>("A", "A"), new Pair<>("A", "ZZ")));
        JSONObject result = JSON.parseObject(service.invokeQueryMinCommonParentEntity(ObjectSerialUtil.toByteSerialized(param)));
        JSONObject ofA = result.getJSONObject("A");
        assertEquals(Arrays.asList("B", "C"), ofA.keySet().stream().sorted().collect(Collectors.toList()));
        // The lowest shared parent of A and B is G1, whose data carries currency CNY, while for A
        // and C it is HQ.
        assertEquals("G1", ofA.getJSONObject("B").getString("number"));
        assertEquals("CNY", ofA.getJSONObject("B").getJSONObject("data").get("currency"));
        assertEquals("HQ", ofA.getJSONObject("C").getString("number"));
        // An unknown scheme S9 gives an empty JSON object, not an error.
        param.put("queryMemberDTO", "{\"schemeNum\":\"S9\"," + PERIOD_JAN + "}");
        assertEquals("{}", service.invokeQueryMinCommonParentEntity(ObjectSerialUtil.toByteSerialized(param)));
    }

    @Test
    void shareRelationsAreSavedAllOrNone() {
        // HQ (102) to A (104) at 0.8 is saved. The second batch pairs a valid A-B row with an
        // HQ-ZZ row naming the unknown ZZ. It fails as a whole and the table keeps one row, so the
        // valid row is not saved either.
        String ok = service.addInvShareRela("[{\"modelNum\":\"M1\",\"investorNum\":\"HQ\",\"investeeNum\":\"A\",\"shareRatio\":0.8}]");
        assertTrue(JSON.parseObject(ok).getBooleanValue("success"));
        assertEquals(new BigDecimal("0.8"), rows("bcm_invsharerela", "shareratio").get("102-104"));
        String bad = service.addInvShareRela("[{\"modelNum\":\"M1\",\"investorNum\":\"A\",\"investeeNum\":\"B\",\"shareRatio\":0.6},"
                + "{\"modelNum\":\"M1\",\"investorNum\":\"HQ\",\"investeeNum\":\"ZZ\",\"shareRatio\":0.1}]");
        assertFalse(JSON.parseObject(bad).getBooleanValue("success"));
        assertEquals(1, EntityStore.rows("bcm_invsharerela").size());
    }

    @Test
    void eliminationEntriesMarkTheirSheetsHandMade() {
        // For org 104 with sheets 901 and 902, one entry is created from two sheets and one
        // bcm_rptadjust row is written. The per-sheet results carry from values "2" then "1".
        Map<String, Object> result = service.createInvestPaperEntry(sheetParams(201, 104, 901L, 902L));
        assertEquals(1, result.get("successCount"));
        assertEquals(2, result.get("billCount"));
        assertNull(result.get("errorMsg"));
        assertEquals(1, EntityStore.rows("bcm_rptadjust").size());
        List<?> list = (List<?>) result.get("InvSheetPaperResult");
        assertEquals(Arrays.asList("2", "1"), list.stream().map(r -> ((Map<?, ?>) r).get("from")).collect(Collectors.toList()));
        // Sheet 902 alone has nothing to eliminate, so that message comes back in errorMsg.
        assertEquals("所选底稿没有可生成抵销分录的数据。", service.createInvestPaperEntry(sheetParams(201, 104, 902L)).get("errorMsg"));
    }

    @Test
    void eliminationEntriesNeedPermissionOpenPeriodVersionAndUnsubmittedReport() {
        // Each failure comes back in the result map, not as an exception. Org 105's period is
        // closed or not opened, org 106's report is submitted or archived, and scenario 202 is not
        // versioned. User 3's missing function permission is reported under detailMsg rather than
        // errorMsg.
        assertEquals("当前组织数据期间已关闭或未开启，无法进行操作。", service.createInvestPaperEntry(sheetParams(201, 105, 903L)).get("errorMsg"));
        assertEquals("当前组织默认币报表状态为“已提交”或者“已归档”，无法进行操作。",
                service.createInvestPaperEntry(sheetParams(201, 106, 903L)).get("errorMsg"));
        assertEquals("当前组织未开启版本化。", service.createInvestPaperEntry(sheetParams(202, 104, 901L)).get("errorMsg"));
        RequestContext.get().setCurrUserId(3);
        assertEquals("无“bcm_rptadjust_list”的功能权限（13X65LZQ=RM/）。", service.createInvestPaperEntry(sheetParams(201, 104, 901L)).get("detailMsg"));
    }

    @Test
    void recalculationReportsSheetsOfOtherOrgs() {
        // Sheet 903 is not of org 104 and period 401, so it is keyed under error with a message,
        // while 901 still counts as one success. The two flags keep their spelling as the service
        // reads it.
        Map<String, Object> params = sheetParams(201, 104, 901L, 903L);
        params.put("excuteCalculate", true);
        params.put("excuteRule", true);
        Map<String, Object> result = service.reCalculatePaperInvestPaperEntry(params);
        assertEquals(1, result.get("success"));
        assertEquals(Arrays.asList(903L), Arrays.asList(((Map<?, ?>) result.get("error")).keySet().toArray()));
        assertEquals("底稿903不属于当前组织和期间。", result.get("message"));
    }

    @Test
    void ratioRelationsAreCopiedFromAnotherPeriod() {
        // Copying M01 to M02 by numbers copies four relations, and four rows with period 402 then
        // exist.
        String copied = service.copyFromAnotherPeriodByNum("{\"modelNum\":\"M1\",\"scenarioNum\":\"Actual\",\"yearNum\":\"FY2026\","
                + "\"periodNum\":\"M02\",\"srcYearNum\":\"FY2026\",\"srcPeriodNum\":\"M01\"}");
        assertEquals(4, JSON.parseObject(copied).getIntValue("data"));
        assertEquals(4, EntityStore.rows("bcm_invrelation").stream().filter(r -> EntityStore.same(r.get("period"), 402)).count());
        // In the id form, source period 499 has no relations, so that message is returned; an
        // unknown target period M09 gives code "1".
        String none = service.copyFromAnotherPeriod("{\"modelId\":1,\"scenarioId\":201,\"yearId\":301,\"periodId\":401,\"srcYearId\":301,\"srcPeriodId\":499}");
        assertEquals("来源期间没有投资比例关系。", JSON.parseObject(none).getString("message"));
        String unknown = service.copyFromAnotherPeriodByNum("{\"modelNum\":\"M1\",\"scenarioNum\":\"Actual\",\"yearNum\":\"FY2026\","
                + "\"periodNum\":\"M09\",\"srcYearNum\":\"FY2026\",\"srcPeriodNum\":\"M01\"}");
        assertEquals("1", JSON.parseObject(unknown).getString("code"));
    }

    @Test
    void ratiosAddUpOverEveryPathOfHoldings() {
        // Recalculating period 401 updates six relations. HQ to C (102-106) has total 0.44, of
        // which 0.24 is indirect, so the direct part is 0.44 - 0.24 = 0.2. A to C totals 0.3.
        String result = service.recalculateRatioRelation("{\"modelId\":1,\"scenarioId\":201,\"yearId\":301,\"periodId\":401}");
        assertEquals(6, JSON.parseObject(result).getIntValue("data"));
        Map<String, Object> total = rows("bcm_invrelation", "totalratio");
        Map<String, Object> indirect = rows("bcm_invrelation", "indirectratio");
        assertEquals(new BigDecimal("0.44"), total.get("102-106"));
        assertEquals(new BigDecimal("0.24"), indirect.get("102-106"));
        assertEquals(new BigDecimal("0.48"), total.get("102-105"));
        assertEquals(new BigDecimal("0.3"), total.get("104-106"));
        // The by-number form for the same period also succeeds.
        assertTrue(service.recalculateRatioRelationByNum("{" + PERIOD_JAN + "}").contains("\"success\":true"));
    }

    @Test
    void changeCasesApplyToTheRelationsOfThePeriod() {
        // For M02 with scheme S1 and org B, change case CASE01 sets A's holding in B (104-105) to
        // 0.7.
        String result = service.doHandleLoadOrg("{\"cslschemeNum\":\"S1\"," + PERIOD_JAN.replace("M01", "M02") + ",\"entityNum\":\"B\"}");
        assertEquals("变更方案CASE01：A持有B的比例调整为0.7。", JSON.parseObject(result).getString("message"));
        assertEquals(new BigDecimal("0.7"), rows("bcm_invrelation", "directratio").get("104-105"));
        // With Budget and an explicit CASE01 the case is refused in data, and an unknown scheme S9
        // gets a generic error string in data.
        String invalid = service.doHandleLoadOrg("{\"cslschemeNum\":\"S1\"," + PERIOD_JAN.replace("Actual", "Budget") + ",\"entityNum\":\"B\",\"invCaseNums\":[\"CASE01\"]}");
        assertEquals("请选择合法的组织变更方案", JSON.parseObject(invalid).getString("data"));
        String noScheme = service.doHandleLoadOrg("{\"cslschemeNum\":\"S9\"," + PERIOD_JAN + ",\"entityNum\":\"B\"}");
        assertEquals("InvestMsServiceImpl.doHandleLoadOrg request error!", JSON.parseObject(noScheme).getString("data"));
    }

    @Test
    void papersSkipOrgsWithoutPermissionOrOpenPeriod() {
        // As user 2, HQ gets two sheets, C has no relations and B's period is closed or not
        // opened. The messages are joined by newlines, and five bcm_invlimsheetentity rows exist
        // afterwards.
        RequestContext.get().setCurrUserId(2);
        String result = service.generateInvestPaper("{\"modelId\":1,\"scenarioId\":201,\"yearId\":301,\"periodId\":401,\"orgNodes\":[102,105,106]}");
        assertEquals(Arrays.asList("组织HQ生成底稿INV01。", "组织HQ生成底稿INV02。", "组织C没有投资关系，未生成底稿。",
                "组织B数据期间已关闭或未开启，无法进行操作。"), Arrays.asList(JSON.parseObject(result).getString("data").split("\n")));
        assertEquals(5, EntityStore.rows("bcm_invlimsheetentity").size());
        RequestContext.get().setCurrUserId(1);
        // User 1 with template INV01 is refused at HQ, with possibly more lines after the message.
        // Leaving out periodId gives the empty-parameter message.
        String noPerm = service.generateInvestPaper("{\"modelId\":1,\"scenarioId\":201,\"yearId\":301,\"periodId\":401,\"orgNodes\":[102],\"templationSet\":[\"INV01\"]}");
        assertTrue(JSON.parseObject(noPerm).getString("data").startsWith("合并节点HQ无权或只读不能生成底稿。"));
        String empty = service.generateInvestPaper("{\"modelId\":1,\"scenarioId\":201,\"yearId\":301,\"orgNodes\":[102]}");
        assertEquals("参数不能为空", JSON.parseObject(empty).getString("message"));
    }

    @Test
    void relationIsAddedOncePerPairAndPeriod() {
        // Adding A to C at 0.1 writes relation 104-106. Adding the same pair in the same period
        // again is refused by message.
        String added = service.addInvRelation("{" + PERIOD_JAN + ",\"investorNum\":\"A\",\"investeeNum\":\"C\",\"shareRatio\":0.1}");
        assertTrue(JSON.parseObject(added).getBooleanValue("success"));
        assertEquals(new BigDecimal("0.1"), rows("bcm_invrelation", "directratio").get("104-106"));
        String again = service.addInvRelation("{" + PERIOD_JAN + ",\"investorNum\":\"A\",\"investeeNum\":\"C\",\"shareRatio\":0.2}");
        assertEquals("A对C的投资关系已存在。", JSON.parseObject(again).getString("message"));
        // The same existing pair, now with ratio 1.5, gives code "1".
        String bad = service.addInvRelation("{" + PERIOD_JAN + ",\"investorNum\":\"A\",\"investeeNum\":\"C\",\"shareRatio\":1.5}");
        assertEquals("1", JSON.parseObject(bad).getString("code"));
    }
}
