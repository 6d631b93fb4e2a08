/*
 * Exercises five services obtained by name from ServiceFactoryImpl: data collection, cube queries,
 * balance checks, print URLs and BI template listing. They run against entity rows reloaded from
 * reports.json before each test. Each test casts the factory result to its service type and
 * asserts either on what the service returns or on rows it writes into EntityStore. Check calls
 * pass through ObjectSerialUtil both ways: the CheckParam is serialized to a string, and the
 * returned string is deserialized back into a CheckResult.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.business.check.CheckParam;
import kd.fi.bcm.business.check.CheckResult;
import kd.fi.bcm.common.util.ObjectSerialUtil;

class CollectAndCheckServicesTest {

    /**
     * Reloading before every test resets EntityStore, so collect records written by one test never
     * reach another test's assertions.
     */
    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/reports.json");
    }

    /**
     * Reduces each bcm_datacollectrecord row to "org/template" and sorts the list, so assertions
     * do not depend on insertion order; rows with org 43 and templates 53 then 52 give ["43/52",
     * "43/53"].
     */
    private static List<String> collected() {
        return EntityStore.rows("bcm_datacollectrecord").stream().map(r -> r.get("org") + "/" + r.get("template"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void dataCollectRunsTheVersionsInForceForStorageOrgs() {
        DataCollectMsService service = (DataCollectMsService) ServiceFactoryImpl.getService("DataCollectMsService");
        // With no org or template filter, the call collects for everything in force for that
        // model, year, period and scenario; the fixture yields exactly two records.
        service.dataCollect("{\"model\":\"CM001\",\"fy\":\"FY2026\",\"period\":\"M06\",\"scenario\":\"MRpt\"}");
        assertEquals(Arrays.asList("43/52", "43/53"), collected());
        // Records from the earlier call remain, so adding org E01 and template T001 for M01 grows
        // the list to three, with 42/51 as the new record.
        service.dataCollect("{\"model\":\"CM001\",\"fy\":\"FY2026\",\"period\":\"M01\",\"scenario\":\"MRpt\",\"org\":[\"E01\"],\"template\":[\"T001\"]}");
        assertEquals(Arrays.asList("42/51", "43/52", "43/53"), collected());
    }

    @Test
    void cubeQueryReadsTheNamedMembersForPermittedUsers() {
        OlapDataQueryMsService service = (OlapDataQueryMsService) ServiceFactoryImpl.getService("OlapDataQueryMsService");
        // queryData checks the current user's right to the model, so the user id must be set
        // first; user 1 passes, and user 2 is refused further down.
        RequestContext.get().setCurrUserId(1);
        Map<String, Object> result = service.queryData("M1", "{\"members\":{\"Account\":[\"1001\",\"1002\"]}}");
        assertEquals(true, result.get("success"));
        assertEquals(2, ((List<?>) result.get("data")).size());
        // Empty parameter text comes back as an error map, but malformed JSON on the next line
        // throws KDBizException, so callers must handle both outcomes.
        assertEquals("param is invalid.", service.queryData("M1", "").get("errorMsg"));
        assertThrows(KDBizException.class, () -> service.queryData("M1", "{members"));
        assertEquals("modelNum is not exists.", service.queryData("M9", "{}").get("errorMsg"));
        RequestContext.get().setCurrUserId(2);
        assertEquals("用户无当前体系使用权限。", service.queryData("M1", "{}").get("errorMsg"));
    }

    @Test
    void checkComparesCubeValues() {
        CheckMsService service = (CheckMsService) ServiceFactoryImpl.getService("CheckMsService");
        // Every check uses the same POV, Entity E02; only the two Account member lists change
        // between the cases.
        Map<String, String> pov = Collections.singletonMap("Entity", "E02");
        CheckParam balanced = new CheckParam("M1", pov, "Account", Arrays.asList("1001", "1002"), Arrays.asList("1000"));
        CheckResult ok = (CheckResult) ObjectSerialUtil.deSerializedBytes(service.check(ObjectSerialUtil.toByteSerialized(balanced)));
        assertTrue(ok.isSuccess());
        CheckParam unbalanced = new CheckParam("M1", pov, "Account", Arrays.asList("1000"), Arrays.asList("2000"));
        CheckResult failed = (CheckResult) ObjectSerialUtil.deSerializedBytes(service.check(ObjectSerialUtil.toByteSerialized(unbalanced)));
        // The failure message joins the two compared totals with " <> ": 150 for the first list
        // and 140 for the second.
        assertEquals("150 <> 140", failed.getMessage());
        // Even a null payload returns a serialized CheckResult carrying the message "fail" rather
        // than throwing.
        assertEquals("fail", ((CheckResult) ObjectSerialUtil.deSerializedBytes(service.check(null))).getMessage());
        // An arbitrary encoded payload must likewise come back as an unsuccessful result, not as
        // an exception.
        assertFalse(((CheckResult) ObjectSerialUtil.deSerializedBytes(service.check("bm90IGFuIG9iamVjdA=="))).isSuccess());
    }

    @Test
    void printUrlsOneForEachReportOrTheFailure() {
        ReportPrintMsService service = (ReportPrintMsService) ServiceFactoryImpl.getService("ReportPrintMsService");
        // The keys are the report ids as strings, one per report and in request order, so the
        // returned map must keep insertion order.
        assertEquals(Arrays.asList("7", "8"), Arrays.asList(service.getPrintUrls(Map.of("reportIds", Arrays.asList(7, 8))).keySet().toArray()));
        // Without reportIds the failure is reported under the key msg_0, not thrown.
        assertTrue(service.getPrintUrls(Collections.emptyMap()).get("msg_0").startsWith("归档失败: "));
    }

    @Test
    void biTemplatesOfModelsAndOfOrgs() {
        BIReportTemplateService service = (BIReportTemplateService) ServiceFactoryImpl.getService("BIReportTemplateService");
        assertEquals(4, ((List<?>) service.getTemplates(Arrays.asList("M1")).get("M1")).size());
        // The result nests model, then org, then template number to template name; E02 sees two
        // templates and E03 only T002.
        Map<String, Map<String, String>> byOrg = service.getOrgTemplates(Map.of("M1", Arrays.asList("E02", "E03"))).get("M1");
        assertEquals(Map.of("T001", "资产负债表(新)", "T002", "利润表"), byOrg.get("E02"));
        assertEquals(Map.of("T002", "利润表"), byOrg.get("E03"));
        // A null model list is rejected with KDBizException rather than answered with an empty
        // map.
        assertThrows(KDBizException.class, () -> service.getTemplates(null));
    }
}
