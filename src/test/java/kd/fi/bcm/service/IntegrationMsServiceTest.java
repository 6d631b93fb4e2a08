/*
 * Drives IntegrationMsService through its map and JSON entry points against fixture rows in
 * EntityStore, with the current user reset to 1 before each test. Some tests switch the user in
 * RequestContext partway through to reach permission branches. Later assertions read back the rows
 * the service wrote, such as tasks, logs and status logs. The helpers forJson and integrate fix
 * the model, year FY2024 and period M01, and vary scenario, currency, orgs and schemes.
 * executeStatus is fed the mark that executeIntegrate returns.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class IntegrationMsServiceTest {

    private final IntegrationMsService service = (IntegrationMsService) ServiceFactoryImpl.getService("IntegrationMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/integration.json");
        // Tests that switch to user 2 or 3 rely on this reset to start the next test as user 1.
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * Builds a mutable HashMap from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. Unlike
     * Map.of, it accepts null values, which forJson and integrate pass.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Serialises the request with fastjson and parses the reply. fastjson leaves out null values
     * by default, so a null currency sends no currencyNumber key at all.
     */
    private JSONObject forJson(String scenario, String currency, String... orgs) {
        return JSON.parseObject(service.executeForJson(JSON.toJSONString(map("modelNumber", "M1", "scenarioNumber", scenario,
                "yearNumber", "FY2024", "periodNumber", "M01", "currencyNumber", currency, "orgNumbers", Arrays.asList(orgs)))));
    }

    /**
     * Uses other key names than forJson (modelNum CM001, sceneNum, orgNums, schemeNums) and
     * returns the service's map as is, with no JSON parsing.
     */
    private Map<String, Object> integrate(String scenario, List<String> orgs, List<String> schemes) {
        return service.executeIntegrate(JSON.toJSONString(map("modelNum", "CM001", "sceneNum", scenario, "yearNum", "FY2024",
                "periodNum", "M01", "orgNums", orgs, "schemeNums", schemes)));
    }

    @Test
    void executeAnswersTheAdapterCallAndMarksItAsMsCall() {
        // execute writes isMsCall into the caller's own map, as the second assertion shows, and
        // its reply echoes the map with success added.
        Map<String, Object> param = map("model", "M1");
        assertEquals("{\"model\":\"M1\",\"isMsCall\":true,\"success\":true}", service.execute(param));
        assertEquals(true, param.get("isMsCall"));
    }

    @Test
    void executeSchemeRecordsTheTask() {
        // The returned taskId must equal the id of the first bcm_integratetask row, and that row's
        // param holds the request as JSON.
        long taskId = JSON.parseObject(service.executeScheme(map("scheme", "S1"))).getLongValue("taskId");
        Map<String, Object> task = EntityStore.rows("bcm_integratetask").get(0);
        assertTrue(task.get("param").toString().contains("\"scheme\":\"S1\""));
        assertEquals(taskId, ((Number) task.get("id")).longValue());
    }

    @Test
    void writeLogStoresTheRow() {
        // The stored creator comes from the current user set in loadData.
        service.writeLog(map("scheme", "S1", "message", "done"));
        Map<String, Object> row = EntityStore.rows("bcm_integrationlog").get(0);
        assertEquals("done", row.get("message"));
        assertEquals(1L, ((Number) row.get("creator")).longValue());
    }

    @Test
    void integrateCQ2EASGivesTheCellsOfTheNamedMembers() {
        // Only the cells for Entity E1 are returned, as a JSON array string.
        assertEquals("[{\"Entity\":\"E1\",\"Account\":\"A1\",\"Period\":\"M01\",\"value\":100}]",
                service.integrateCQ2EAS(map("model", "M1", "Entity", "E1")));
    }

    @Test
    void pushReportsEachReportAndNeedsReports() {
        assertEquals("[{\"report\":\"R1\",\"status\":\"pushed\"}]", service.executePush2EAS(map("reports", Arrays.asList("R1"))));
        // executeDIPush2EAS without a reports list throws KDBizException instead of returning an
        // error string.
        assertTrue(assertThrows(KDBizException.class, () -> service.executeDIPush2EAS(map("model", "M1"))).getMessage().contains("请指定要推送的报表。"));
    }

    @Test
    void executeForJsonStartsTheCollectForTheEnabledSchemes() {
        // Of the two requested schemes only D1 is enabled, and D2 is reported under unableScheme.
        // The returned mark must equal the schedulelog of the bcm_schedule_statuslog row at index
        // 3.
        JSONObject result = JSON.parseObject(service.executeForJson(JSON.toJSONString(map("modelNumber", "M1", "scenarioNumber", "Actual",
                "yearNumber", "FY2024", "periodNumber", "M01", "orgNumbers", Arrays.asList("E1"), "schemeNumbers", Arrays.asList("D1", "D2")))));
        assertEquals("1111", result.get("code"));
        assertEquals(Arrays.asList("D1"), result.getJSONObject("data").get("enabledSchemeNums"));
        assertEquals(Arrays.asList("D2"), result.getJSONObject("data").get("unableScheme"));
        assertEquals(result.getJSONObject("data").getLong("mark"), EntityStore.rows("bcm_schedule_statuslog").get(3).get("schedulelog"));
    }

    @Test
    void executeForJsonChecksInOrder() {
        // No orgs gives 1001 and E3 gives 1005. E2 gives 1006 whether the currency is absent or
        // EC, while CNY lets it through with 1111. The Budget scenario gives 1007.
        assertEquals("1001", forJson("Actual", null).get("code"));
        assertEquals("1005", forJson("Actual", null, "E3").get("code"));
        assertEquals("1006", forJson("Actual", null, "E2").get("code"));
        assertEquals("1006", forJson("Actual", "EC", "E2").get("code"));
        assertEquals("1111", forJson("Actual", "CNY", "E2").get("code"));
        assertEquals("1007", forJson("Budget", null, "E1").get("code"));
        // User 3 may integrate E1 but not E2, so the message names E2; user 2 gets 1002 for E1
        // alone.
        RequestContext.get().setCurrUserId(3);
        assertEquals("组织E2没有数据写入权限，无法集成。", forJson("Actual", null, "E1", "E2").get("message"));
        RequestContext.get().setCurrUserId(2);
        assertEquals("1002", forJson("Actual", null, "E1").get("code"));
    }

    @Test
    void executeIntegrateStartsARunThatExecuteStatusReadsBack() {
        // The part after '!' in "Group!E2" is the org number. Invalid org E3, disabled scheme S2
        // and unpermitted scheme S3 do not stop the run: the code is still 1000, and the three
        // problems are joined in tips.
        Map<String, Object> result = integrate("Actual", Arrays.asList("E1", "Group!E2", "E3"), Arrays.asList("S1", "S2", "S3"));
        assertEquals("1000", result.get("code"));
        assertEquals("组织E3在当前期间无效。存在禁用或删除的方案：S2。当前执行用户无编码为S3的集成方案权限，请联系管理员分配。", result.get("tips"));
        // The mark is concatenated into hand-written JSON, so data must print as a bare number.
        Map<String, Object> status = service.executeStatus("{\"mark\":" + result.get("data") + "}");
        assertEquals("1000", status.get("code"));
        assertEquals("操作成功", status.get("message"));
    }

    @Test
    void executeIntegrateAnswersTheCheckedMistakes() {
        // All-null input gives 1001, and E1 and Group!E1 count as the same org, so tips names E1
        // as a duplicate. Schemes S2 and S4 give 1004, Budget gives 1005, and user 2 gets 1002.
        assertEquals("1001", integrate(null, null, null).get("code"));
        assertEquals("存在重复的组织：[E1]。", integrate("Actual", Arrays.asList("E1", "Group!E1"), null).get("tips"));
        assertEquals("1004", integrate("Actual", null, Arrays.asList("S2", "S4")).get("code"));
        assertEquals("1005", integrate("Budget", Arrays.asList("E1"), Arrays.asList("S1")).get("code"));
        RequestContext.get().setCurrUserId(2);
        assertEquals("1002", integrate("Actual", null, null).get("code"));
    }

    @Test
    void executeStatusReportsRunningAndFailedPairs() {
        // The marks point at runs already in the fixture: one reports its failed org and scheme
        // pair as "E2;S1", another reports 1005. A request with no mark gives 1001, and an unknown
        // mark gives code 999 with isSuccess false.
        Map<String, Object> failed = service.executeStatus("{\"mark\":1099511627777}");
        assertEquals("E2;S1", failed.get("tips"));
        assertEquals("1005", service.executeStatus("{\"mark\":1099511627888}").get("code"));
        assertEquals("1001", service.executeStatus("{}").get("code"));
        Map<String, Object> error = service.executeStatus("{\"mark\":5}");
        assertEquals("999", error.get("code"));
        assertFalse((Boolean) error.get("isSuccess"));
    }

    @Test
    void executePlanRunsAnEnabledPlan() {
        // Running PLAN1 with exeType 2 writes a bcm_intelschedulelog row for plan id 300. PLAN2
        // gives 1004, a missing planNum gives 1001, and user 3 gets 1002 for the plan that user 1
        // could run.
        assertEquals("1000", service.executePlan("{\"modelNum\":\"CM001\",\"planNum\":\"PLAN1\",\"exeType\":\"2\"}").get("code"));
        assertEquals(300L, ((Number) EntityStore.rows("bcm_intelschedulelog").get(0).get("plan")).longValue());
        assertEquals("1004", service.executePlan("{\"modelNum\":\"CM001\",\"planNum\":\"PLAN2\"}").get("code"));
        assertEquals("1001", service.executePlan("{\"modelNum\":\"CM001\"}").get("code"));
        RequestContext.get().setCurrUserId(3);
        assertEquals("1002", service.executePlan("{\"modelNum\":\"CM001\",\"planNum\":\"PLAN1\"}").get("code"));
    }
}
