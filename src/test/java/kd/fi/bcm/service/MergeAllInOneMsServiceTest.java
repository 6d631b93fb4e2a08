/*
 * Runs the all-in-one merge service on JSON requests with a fixed model, scenario and year and a
 * given period, org and extra flags. Merge data is reloaded and user 1 restored before each test.
 * The service answers a JSON string: success true once the merge has ended, or success false with
 * a messages list naming what blocked it, such as an unsubmitted child flow, a merge already
 * running, a missing permission or a closed period.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.fi.bcm.ServiceFactoryImpl;

class MergeAllInOneMsServiceTest {

    private final MergeAllInOneMsService service = (MergeAllInOneMsService) ServiceFactoryImpl.getService("MergeAllInOneMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/batchentry-merge.json");
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * flags is spliced in before the closing brace, so it must be empty or begin with a comma.
     */
    private String merge(String period, String org, String flags) {
        return service.execute("{\"modelNumber\":\"M1\",\"scenarioNumber\":\"Budget\",\"yearNumber\":\"FY2024\",\"periodNumber\":\""
                + period + "\",\"entityNumber\":\"" + org + "\"" + flags + "}");
    }

    @Test
    void executeMergesTheOrgAndWaitsForItsEnd() {
        // isForceExecute lets this merge of Group pass the unsubmitted child flow that refuses the
        // same request in the next test.
        assertEquals("{\"success\":true}", merge("M03", "Group", ",\"isForceExecute\":\"TRUE\""));
        // The progress row at index 1 comes after the one already stored and records the finished
        // merge of org 100.
        Map<String, Object> progress = EntityStore.rows("bcm_mergeprogress").get(1);
        assertEquals("success", progress.get("fstatus"));
        assertEquals(100L, ((Number) progress.get("org")).longValue());
    }

    @Test
    void aFailedMergeAnswersItsFailedLog() {
        assertEquals("{\"messages\":[\"下级组织E2的流程未提交，合并失败。\"],\"success\":false}", merge("M03", "Group", ""));
        assertEquals("{\"messages\":[\"组织“E1”的流程已提交，不能合并。\"],\"success\":false}", merge("M03", "E1", ""));
    }

    @Test
    void aRunningMergeOfTheSameScopeBlocksAnother() {
        assertEquals("{\"messages\":[\"组织“Group”正在合并，请稍后再试。\"],\"success\":false}", merge("M04", "Group", ""));
        // With mergeScope false the running merge of Group no longer blocks, and the flow check
        // then names both children E1 and E2.
        assertEquals("{\"messages\":[\"下级组织E1 E2的流程未提交，合并失败。\"],\"success\":false}", merge("M04", "Group", ",\"mergeScope\":false"));
    }

    @Test
    void theOperationAndOrgWritePermissionsAreChecked() {
        // User 2 lacks the merge function itself; user 3 has it but cannot write Group's data.
        RequestContext.get().setCurrUserId(2);
        assertEquals("{\"messages\":[\"没有该功能的操作权限。\"],\"success\":false}", merge("M03", "Group", ""));
        RequestContext.get().setCurrUserId(3);
        assertEquals("{\"messages\":[\"没有组织[Group]数据的写入权限，无法执行合并。\"],\"success\":false}", merge("M03", "Group", ""));
    }

    @Test
    void aClosedPeriodBlocksTheMerge() {
        assertEquals("{\"messages\":[\"组织E2数据期间未开启。\"],\"success\":false}", merge("M03", "E2", ""));
    }

    @Test
    void missingAndUnknownMembersAreRefused() {
        assertEquals("{\"messages\":[\"组织参数不能为空。\"],\"success\":false}", merge("M03", "", ""));
        // M13 is a period number that has no member.
        assertEquals("{\"messages\":[\"期间成员不存在。\"],\"success\":false}", merge("M13", "Group", ""));
    }
}
