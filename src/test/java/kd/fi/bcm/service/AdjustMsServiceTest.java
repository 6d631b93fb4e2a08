/*
 * Exercises the adjustment-bill service against the in-memory entity store and cube: integrating
 * bills from outside, taking integration back, building bills keyed by numbers or ids,
 * carry-forward, audit, copy, and automatic bills. The data holds three bill heads (1001 ADJ001,
 * 1002 ADJ002, 1003 ADJ003), so heads a test adds start at index 3. Results are read back as
 * entity rows, cube cells and the returned maps.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.CubeStore;
import host.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.business.adjust.api.AdjustDynParserForAPI;
import kd.fi.bcm.common.enums.adjust.IntegrateEntryModelFieldEnum;
import kd.fi.bcm.common.util.MapInitHelper;

class AdjustMsServiceTest {

    /**
     * Ids used by the id-keyed calls; the number-keyed calls use M1, Actual, FY2026 and M01
     * instead.
     */
    static final long MODEL = 9000000001L, SCENE = 9000000011L, YEAR = 9000000021L, PERIOD = 9000000031L;

    private final AdjustMsService service = (AdjustMsService) ServiceFactoryImpl.getService("AdjustMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/adjust.json");
        kd.bos.context.RequestContext.get().setCurrUserId(1);
    }

    static List<Map<String, Object>> rows(String entity) {
        return EntityStore.rows(entity);
    }

    /**
     * Value of the first M1 cube row matching entity, account and process; no matching row throws
     * instead of returning null.
     */
    static Object cell(String entity, String account, String process) {
        return CubeStore.query("M1", MapInitHelper.ofMap("Entity", Collections.singleton(entity), "Account", Collections.singleton(account),
                "Process", Collections.singleton(process))).get(0).get(CubeStore.VALUE);
    }

    private static Map<String, Object> apiParams() {
        return MapInitHelper.ofMap("model", "M1", "scenario", "Actual", "year", "FY2026", "period", "M01", "sceneId", 77, "fbatchno", "B1");
    }

    private static Map<String, Object> bill(String number, String entity, Object... entries) {
        // Every bill built here has business type CONADJ, whose amounts the integration test reads
        // back under process CAdj.
        return MapInitHelper.ofMap("number", number, "entity", entity, "businesstype", "CONADJ", "entries", Arrays.asList(entries));
    }

    @Test
    void entryFieldsDescribeEachEnumConstant() {
        List<Map<String, Object>> fields = service.queryIntegrateAdjustEntryFields();
        assertEquals(IntegrateEntryModelFieldEnum.values().length, fields.size());
        // Fields follow the enum's order, so index 6 is the amount field.
        assertEquals(MapInitHelper.ofMap("fieldkey", "amount", "label", "分录明细", "fieldname", "金额", "datatype", "number"), fields.get(6));
    }

    @Test
    void processMembersAreTheRelatedOnesOfEnabledBusinessTypes() {
        assertEquals(Collections.singletonList("CAdj"), service.queryCMProcssMember("{\"modelNum\":\"M1\"}"));
        // Unparsable JSON surfaces as a KDBizException.
        assertThrows(KDBizException.class, () -> service.queryCMProcssMember("{bad"));
    }

    @Test
    void integrateEntriesSaveBillsWriteLinksAndPushStatus() {
        Map<String, Object> params = apiParams();
        // API001 is new and balances 20 against -20; ADJ001 reuses an existing number, so it is
        // refused while API001 still saves.
        params.put("adjusts", Arrays.asList(
                bill("API001", "E0101", MapInitHelper.ofMap("groupnum", "1", "account", "A1001", "amount", 20, "check_link", 8001),
                        MapInitHelper.ofMap("groupnum", "1", "account", "A2001", "amount", -20, "check_link", 8002)),
                bill("ADJ001", "E0102", MapInitHelper.ofMap("groupnum", "1", "account", "A1001", "amount", 5, "check_link", 8003))));
        Map<String, Object> res = service.createIntegrateAdjustEntry(params);
        assertTrue(res.get("errorMsg").toString().contains("分录编号ADJ001已存在。"));
        assertEquals(4, rows("bcm_rptadjust").size());
        // Existing links read back as Integer and new ones as Long, and List.equals compares
        // element types, so this also pins the type the service writes.
        assertEquals(Arrays.asList(7001, 7002, 8001L, 8002L), rows("bcm_linkmapping_new").stream().map(r -> r.get("linkid")).collect(Collectors.toList()));
        // Each entry link gets a push status, success for 8001 and 8002 of the saved bill and fail
        // for 8003 of the refused one; sorting removes reliance on write order.
        assertEquals(Arrays.asList("8001success", "8002success", "8003fail"),
                rows("bcm_linkpushstatus").stream().map(r -> "" + r.get("linkid") + r.get("status")).sorted().collect(Collectors.toList()));
        // Saving also syncs the cube, so API001's 20 on A1001 shows under CAdj.
        assertEquals(new java.math.BigDecimal(20), cell("E0101", "A1001", "CAdj"));
    }

    @Test
    void integrateEntriesComeInChunksOfTheGivenSize() {
        List<Map<String, Object>> adjusts = new ArrayList<>(Collections.nCopies(101, new HashMap<>()));
        List<Integer> sizes = new ArrayList<>();
        // With chunk size 100, 101 bills reach the callback as a chunk of 100 and then one of 1.
        AdjustDynParserForAPI.createIntegrateAdjustEntry(MapInitHelper.ofMap("adjusts", adjusts), null, 100, chunk -> sizes.add(chunk.size()));
        assertEquals(Arrays.asList(100, 1), sizes);
        Map<String, Object> params = apiParams();
        params.put("model", "MX");
        // An unknown model fails the whole request with success false instead of throwing.
        assertEquals(false, service.createIntegrateAdjustEntry(params).get("success"));
    }

    @Test
    void backIntegrateDeletesTheLinkedGroupsAndMarksThemPushed() {
        Map<String, Object> params = apiParams();
        params.put("elimEntryIds", Collections.singletonList(7001));
        OperationResult op = service.backIntegrateAdjustEntry(params);
        assertTrue(op.isSuccess());
        // Link 7001 belongs to bill 1002, reported as a Long.
        assertEquals(Collections.singletonList(1002L), op.getSuccessPkIds());
        // Entry 2003, in the group linked to 7001, is deleted.
        assertFalse(rows("bcm_rptadjustentry").stream().anyMatch(r -> r.get("id").equals(2003)));
        assertEquals("7001success", rows("bcm_linkpushstatus").stream().map(r -> "" + r.get("linkid") + r.get("status")).findFirst().get());
        assertEquals(new java.math.BigDecimal(30), cell("E0102", "A1001", "CAdj"));
    }

    @Test
    void backIntegrateLeavesLockedAndUnsyncedBillsAlone() {
        // A locked scope for entity 104 in this period blocks bill ADJ002.
        rows("bcm_lockscope").add(MapInitHelper.ofMap("id", 61, "model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD, "entity", 104, "status", "locked"));
        Map<String, Object> params = apiParams();
        params.put("elimEntryIds", Collections.singletonList(7001));
        OperationResult op = service.backIntegrateAdjustEntry(params);
        assertEquals("分录ADJ002的组织数据已锁定。", op.getAllErrorInfo().get(0).getMessage());
        // A refusal changes nothing: all five entries stay and no push status is written.
        assertEquals(5, rows("bcm_rptadjustentry").size());
        assertTrue(rows("bcm_linkpushstatus").isEmpty());
        rows("bcm_lockscope").clear();
        // Row 1 is ADJ002; with the lock gone, marking it unsynced gives a different refusal.
        rows("bcm_rptadjust").get(1).put("syncstatus", false);
        assertEquals("分录ADJ002的数据尚未同步到多维数据库。", service.backIntegrateAdjustEntry(params).getAllErrorInfo().get(0).getMessage());
        params.put("model", "MX");
        assertFalse(service.backIntegrateAdjustEntry(params).isSuccess());
    }

    @Test
    void numMapBillsGetNumbersAndPerBillErrors() {
        // With isGenNum true a bill without a number gets one, so the null-numbered bill counts as
        // a success.
        Map<String, Object> ctx = MapInitHelper.ofMap("model", "M1", "scenario", "Actual", "year", "FY2026", "period", "M01", "isGenNum", true);
        Map<String, Object> res = service.buildAdjustWithNumMap(ctx, Arrays.asList(bill(null, "E0101", MapInitHelper.ofMap("account", "A1001", "amount", 5)),
                bill("N2", "E0102")));
        assertEquals(1, res.get("successCount"));
        // Here a per-bill error is a map of msg and number; N2 has no entries.
        assertEquals(Collections.singletonList(MapInitHelper.ofMap("msg", "分录N2没有分录明细。", "number", "N2")), res.get("errorMsg"));
        ctx = MapInitHelper.ofMap("model", "M1", "scenario", "Actual", "year", "FY2026", "period", "M01");
        res = service.buildAdjustWithNumMap(ctx, Collections.singletonList(bill("N3", "E0101", MapInitHelper.ofMap("account", "A9"))));
        // Without isGenNum the unknown account A9 is reported as a plain string naming dimension
        // and number.
        assertEquals(Collections.singletonList("维度Account中不存在编码为A9的成员。"), res.get("errorMsg"));
    }

    @Test
    void mapBillsAreSavedAndSyncedToTheCube() {
        Map<String, Object> ctx = MapInitHelper.ofMap("model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD);
        Map<String, Object> res = service.buildAdjustWithMap(ctx, Collections.singletonList(MapInitHelper.ofMap("number", "MAP001", "entity", 103,
                "businesstype", "RPTADJ", "entries", Collections.singletonList(MapInitHelper.ofMap("groupnum", "1", "account", 201, "amount", 7)))));
        assertEquals(true, res.get("success"));
        // The saved amount of 7 reaches cell E0101, A1001, IRAdj, which then reads 117.
        assertEquals(new java.math.BigDecimal(117), cell("E0101", "A1001", "IRAdj"));
    }

    @Test
    void dynamicBillsGetNewIdsAndAreRefusedWhenArchived() {
        // The head is built without an id; the call assigns one even though the bill is then
        // refused.
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
        head.set("number", "DYN001");
        head.set("entity", 103);
        Map<String, Object> ctx = MapInitHelper.ofMap("model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD, "isSysToMDD", false);
        Map<String, Object> res = service.buildAdjustWithDynamic(ctx, Collections.singletonList(head), new HashMap<>());
        assertTrue(head.getLong("id") > 0);
        assertEquals(Collections.singletonList(MapInitHelper.ofMap("msg", "分录DYN001没有分录明细。", "number", "DYN001")), res.get("errorMsg"));
        // An archived lock row without an entity covers the whole scenario, year and period.
        rows("bcm_lockscope").add(MapInitHelper.ofMap("id", 62, "model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD, "status", "archived"));
        res = service.buildAdjustWithDynamic(ctx, Collections.singletonList(head), new HashMap<>());
        // The archive refusal is one string for the call, naming scenario, year and period by
        // number, not a per-bill map.
        assertEquals(Collections.singletonList("当前情景Actual、财年FY2026、期间M01的分阶段锁定已在智能合并归档，请反归档后再操作。"), res.get("errorMsg"));
    }

    private static Map<String, Object> userParams(Object... more) {
        // The fixed ids are put last, so they override the same keys passed in more.
        Map<String, Object> params = MapInitHelper.ofMap(more);
        params.putAll(MapInitHelper.ofMap("model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD));
        return params;
    }

    private static Map<String, Object> head(Object number) {
        return rows("bcm_rptadjust").stream().filter(r -> number.equals(r.get("number"))).findFirst().orElse(null);
    }

    @Test
    void continueCarriesBillsToTheNextPeriodAndYearOnce() {
        // Two bills carry forward, ADJ001 to M02 of FY2026 and ADJ003 to M01 of FY2027, each named
        // by source number plus target year and period.
        Map<String, Object> res = service.continueEntry(userParams("autoaudit", "1", "resetgmseq", "1"));
        assertEquals(2, res.get("successCount"));
        assertEquals("C", head("ADJ001-FY2026M02").get("status"));
        // autoaudit 1 left ADJ001's copy audited (status C); the year-end carry lands on the next
        // year's id.
        assertEquals(9000000022L, head("ADJ003-FY2027M01").get("year"));
        // Carried amounts are synced: the M02 cell for A1001 reads 100.
        assertEquals(new java.math.BigDecimal(100), CubeStore.query("M1", MapInitHelper.ofMap("Period", Collections.singleton("M02"),
                "Account", Collections.singleton("A1001"))).get(0).get(CubeStore.VALUE));
        // A second run carries nothing, since every bill is already carried.
        assertEquals(0, service.continueEntry(userParams()).get("successCount"));
        kd.bos.context.RequestContext.get().setCurrUserId(2);
        // User 2 is refused by exception, not by an error in the result.
        assertThrows(KDBizException.class, () -> service.continueEntry(userParams()));
    }

    @Test
    void auditSetsTheStatusAndSeesTheArchive() {
        // Of pks 1001 and 5 only 1001 is a bill, so one succeeds and the unknown 5 does not abort
        // the call.
        Map<String, Object> res = service.audit(userParams("pkList", Arrays.asList(1001, 5)));
        assertEquals(1, res.get("successCount"));
        assertEquals("C", head("ADJ001").get("status"));
        rows("bcm_lockscope").add(MapInitHelper.ofMap("id", 62, "model", MODEL, "scenario", SCENE, "year", YEAR, "period", PERIOD, "status", "archived"));
        res = service.audit(userParams("pkList", Collections.singletonList(1002)));
        // Once the period is archived, audit reports the refusal as errorMsg text.
        assertEquals("当前情景Actual、财年FY2026、期间M01的分阶段锁定已在智能合并归档，请反归档后再操作。", res.get("errorMsg"));
    }

    @Test
    void copyMakesNewBillsWithTheirEntries() {
        Map<String, Object> res = service.copy(userParams("pkList", Collections.singletonList(1002)));
        assertEquals(1, res.get("successCount"));
        // The copy is appended at index 3 and records its source in copyfrom.
        Object copyId = rows("bcm_rptadjust").get(3).get("id");
        assertEquals(1002L, rows("bcm_rptadjust").get(3).get("copyfrom"));
        // Both entries of bill 1002 are copied under the new head's id.
        assertEquals(2, rows("bcm_rptadjustentry").stream().filter(r -> copyId.equals(r.get("adjust"))).count());
    }

    @Test
    void deleteAutoEntryDeletesOnlyAutomaticBills() {
        // 1003 is automatic and 1001 is not, so only one bill is deleted.
        Map<String, Object> res = service.deleteAutoEntry(userParams("pkList", Arrays.asList(1003, 1001)));
        assertEquals(1, res.get("successCount"));
        assertEquals(null, head("ADJ003"));
        assertEquals(new java.math.BigDecimal(100), cell("E0101", "A1001", "IRAdj"));
        kd.bos.context.RequestContext.get().setCurrUserId(2);
        // For user 2 the refusal shows only in detailMsg, a JSON text containing success false.
        assertTrue(service.deleteAutoEntry(userParams("pkList", Collections.singletonList(1003))).get("detailMsg").toString().contains("\"success\":false"));
    }

    @Test
    void createAutoAdjustWritesOneBillPerVersionedOrg() {
        // Org 102 with scope 1 yields two bills numbered AUTO-<org>-adjust-<period>, here for
        // entity 103.
        Map<String, Object> res = service.createAutoAdjust(userParams("org", 102, "scope", "1", "isCreateAdjust", true));
        assertEquals(2, res.get("successCount"));
        assertEquals(103L, head("AUTO-E0101-adjust-M01").get("entity"));
        // An org with nothing to generate and an unknown org are reported as errorMsg strings, not
        // exceptions.
        assertEquals("无可生成的组织，请检查传参。", service.createAutoAdjust(userParams("org", 104, "scope", "1")).get("errorMsg"));
        assertEquals("组织不存在。", service.createAutoAdjust(userParams("org", 999, "scope", "1")).get("errorMsg"));
        // Without scope the call still returns, carrying the caught exception's text in errorMsg.
        assertTrue(service.createAutoAdjust(userParams("org", 102)).get("errorMsg").toString().startsWith("java.lang.NullPointerException"));
    }
}
