/*
 * Tests the data fetch, calculation, conversion and reconciliation engines of the merge operate
 * service. Two JSON files are merged before loading: the entity lists of merge-engines.json are
 * put over those of merge.json and its cubes are added. Each engine takes a map of member numbers
 * and answers a list of messages, or an empty list or null when nothing went wrong. The tests then
 * read the records the engine wrote.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.fi.bcm.ServiceFactoryImpl;

class MergeOperateEnginesTest {

    private final MergeOperateMsServiceImpl service = (MergeOperateMsServiceImpl) ServiceFactoryImpl
            .getService("MergeOperateMsService");

    @BeforeEach
    void loadData() throws IOException {
        // Both files are decoded as UTF-8 explicitly, so the Chinese text does not depend on the
        // platform charset.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/test/resources/merge.json")), "UTF-8"));
        JSONObject more = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/test/resources/merge-engines.json")), "UTF-8"));
        // putAll replaces any entity list with the same key, while lists only in merge.json stay.
        data.getJSONObject("entities").putAll(more.getJSONObject("entities"));
        data.put("cubes", more.get("cubes"));
        EntityStore.load(data);
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Model, scenario, year, period M01, currency DC and template T001 are fixed; only the org
     * numbers vary.
     */
    private static Map<String, Object> params(String... orgs) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M1");
        params.put("sceneNumber", "MRpt");
        params.put("yearNumber", "FY2026");
        params.put("periodNumber", "M01");
        params.put("currencyNumber", "DC");
        params.put("entityNumbers", Arrays.asList(orgs));
        params.put("templateNumbers", Arrays.asList("T001"));
        return params;
    }

    /**
     * Every value is turned into a string, so a field a row lacks shows as "null".
     */
    private static List<String> column(String entity, String field) {
        return EntityStore.rows(entity).stream().map(r -> String.valueOf(r.get(field))).collect(Collectors.toList());
    }

    /**
     * Adds a control row with flowstatus C for org 102, which is E01, so the engines refuse to
     * touch E01.
     */
    private static void submitFlowOfE01() {
        EntityStore.rows("bcm_mergecontrolentity").add(JSON.parseObject(
                "{id:2004,model:1,scenario:301,year:401,period:501,org:102,currency:'EC',flowstatus:'C'}"));
    }

    @Test
    void fetchCollectsEachTemplateOfEachEffectiveOrg() {
        // E03 is not taken as an effective org here, so only E01 with T001 is collected, and the
        // record stores their ids 102 and 51.
        assertEquals(Arrays.asList("[E01/T001]"), service.executeFetchReportData(params("E01", "E03")));
        assertEquals(Arrays.asList("102:51"), EntityStore.rows("bcm_datacollectrecord").stream()
                .map(r -> r.get("org") + ":" + r.get("template")).collect(Collectors.toList()));
    }

    @Test
    void fetchNamesAnUnknownMemberAndRefusesALockedOrg() {
        Map<String, Object> params = params("E01");
        params.put("periodNumber", "M13");
        // An unknown period is named before any org is processed.
        assertEquals(Arrays.asList("系统中找不到期间编码为\"M13\"的数据。"), service.executeFetchReportData(params));
        submitFlowOfE01();
        assertEquals(Arrays.asList("当前组织流程已提交，此次操作不能执行！"), service.executeFetchReportData(params("E01")));
        // Neither refused call writes a collect record.
        assertEquals(Collections.emptyList(), EntityStore.rows("bcm_datacollectrecord"));
    }

    @Test
    void calculationRecordsTheRunOfEachEffectiveOrg() {
        // E03 alone leaves no effective org, so the missing-org message comes back.
        assertEquals(Arrays.asList("未识别到组织信息"), service.executeReportCalculation(params("E03")));
        submitFlowOfE01();
        assertEquals(Arrays.asList("当前组织流程已提交，此次操作不能执行！"), service.executeReportCalculation(params("E01", "E02")));
        // E02 and E03 run despite E01 being locked, and null means there is nothing to report. The
        // added control row keeps calcstatus null while the row written for E02 gets 1.
        assertNull(service.executeReportCalculation(params("E02", "E03")));
        assertEquals(Arrays.asList("null", "1"), column("bcm_mergecontrolentity", "calcstatus"));
    }

    @Test
    void conversionRecordsTheRunOfEachEffectiveOrg() {
        assertNull(service.executeReportConvert(params("E02")));
        assertEquals(Arrays.asList("103:1"), EntityStore.rows("bcm_mergecontrolentity").stream()
                .map(r -> r.get("org") + ":" + r.get("convertstatus")).collect(Collectors.toList()));
    }

    @Test
    void reconciliationPassesWhereTheFormulaValuesAgree() {
        // E01's formula values agree; E02's disagree under T001, but its check passes when only
        // T002 is given.
        assertEquals(Collections.emptyList(), service.executeReconciliationCheck(params("E01")));
        assertEquals(Arrays.asList("勾稽检查失败"), service.executeReconciliationCheck(params("E02")));
        Map<String, Object> otherTemplate = params("E02");
        otherTemplate.put("templateNumbers", Arrays.asList("T002"));
        assertEquals(Collections.emptyList(), service.executeReconciliationCheck(otherTemplate));
    }

    @Test
    void reconciliationFailsWhereThePeriodIsNotOpen() {
        // Removing the period settings of entity 102 makes the check fail even though E01's values
        // agree.
        EntityStore.rows("bcm_periodsetting").removeIf(r -> EntityStore.same(r.get("entity"), 102));
        assertEquals(Arrays.asList("勾稽检查失败"), service.executeReconciliationCheck(params("E01")));
    }
}
