/*
 * Tests how the merge operate service moves report and flow statuses for each org and template
 * named in a parameter map. Each call answers a list of messages, empty when everything moved, and
 * the tests read the stored statuses back by row id. Later tests add lock scopes and control rows
 * to show which locks refuse a change, and check the order in which missing or unknown inputs are
 * reported. The last test looks up templates and maps each to the first version of its group.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.EntityStore;
import host.ServiceHost;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.ServiceFactoryImpl;

class MergeOperateMsServiceImplTest {

    /**
     * The message every locked org or template produces.
     */
    private static final String LOCKED = "当前组织流程已提交，此次操作不能执行！";

    private final MergeOperateMsServiceImpl service = (MergeOperateMsServiceImpl) ServiceFactoryImpl
            .getService("MergeOperateMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/merge.json");
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * No templates makes the list null rather than empty, and the service then reports the
     * template information as missing.
     */
    private static Map<String, Object> params(String currency, List<String> orgs, String... templates) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M1");
        params.put("sceneNumber", "MRpt");
        params.put("yearNumber", "FY2026");
        params.put("periodNumber", "M01");
        params.put("currencyNumber", currency);
        params.put("entityNumbers", orgs);
        params.put("templateNumbers", templates.length == 0 ? null : Arrays.asList(templates));
        return params;
    }

    /**
     * Returns one field of the row with this id as a string, comparing ids through
     * EntityStore.same; null when no row has that id.
     */
    private static String field(String entity, long id, String field) {
        return EntityStore.rows(entity).stream().filter(r -> EntityStore.same(r.get("id"), id))
                .map(r -> String.valueOf(r.get(field))).findFirst().orElse(null);
    }

    /**
     * Fastjson accepts the relaxed syntax the callers use, with unquoted keys and single-quoted
     * values.
     */
    private static void add(String entity, String json) {
        EntityStore.rows(entity).add(com.alibaba.fastjson.JSON.parseObject(json));
    }

    @Test
    void reportCommitSubmitsTheCompiledReportsAndNamesTheOthers() {
        // Of the four org and template pairs, E01/T002 and E02/T001 cannot be submitted. The
        // messages are sorted so the check does not rely on the order they come back in.
        List<String> messages = service.executeReportCommit(params("DC", Arrays.asList("E01", "E02"), "T001", "T002"));
        assertEquals(Arrays.asList("组织“E01”的报表“T002”未编制或当前状态不能执行此操作。",
                "组织“E02”的报表“T001”未编制或当前状态不能执行此操作。"), messages.stream().sorted().collect(Collectors.toList()));
        // Reports 901, 903 and 904 end submitted as C, while 902 stays A.
        assertEquals(Arrays.asList("C", "A", "C", "C"), Arrays.asList(field("bcm_reportentity", 901, "reportstatus"),
                field("bcm_reportentity", 902, "reportstatus"), field("bcm_reportentity", 903, "reportstatus"),
                field("bcm_reportentity", 904, "reportstatus")));
    }

    @Test
    void compileCompleteAndBackMoveTheReportsTheyMayMove() {
        // Compile complete moves 902 to B; back in USD then moves 903 to D.
        assertEquals(Collections.emptyList(), service.executeReportCompileComplete(params("CNY", Arrays.asList("E01"), "T002")));
        assertEquals("B", field("bcm_reportentity", 902, "reportstatus"));
        assertEquals(Collections.emptyList(), service.executeReportBack(params("USD", Arrays.asList("E02"), "T001")));
        assertEquals("D", field("bcm_reportentity", 903, "reportstatus"));
    }

    @Test
    void eachGivenOrgHeldByTheMergeStructureIsTakenOnce() {
        // The duplicate E01 is handled once and the unknown X9 is passed over, while report 905 of
        // E03 stays B as long as merge structure rows exist.
        service.executeReportCommit(params("DC", Arrays.asList("E01", "E01", "E03", "X9"), "T001"));
        assertEquals("C", field("bcm_reportentity", 901, "reportstatus"));
        assertEquals("B", field("bcm_reportentity", 905, "reportstatus"));
        EntityStore.rows("bcm_mergestruct").clear();
        // With the merge structure cleared, the same commit of E03 turns 905 to C.
        service.executeReportCommit(params("DC", Arrays.asList("E03"), "T001"));
        assertEquals("C", field("bcm_reportentity", 905, "reportstatus"));
    }

    @Test
    void submittedFlowArchiveOrStageLockOfTheTemplatesRefusesTheChange() {
        // A locked scope at stage 799 lets the commit through, and the back call after a scope at
        // stage 701 is refused.
        add("bcm_lockscope", "{id:2001,model:1,scenario:301,year:401,period:501,entity:102,currency:'CNY',stage:799,status:'locked'}");
        assertEquals(Collections.emptyList(), service.executeReportCommit(params("DC", Arrays.asList("E01"), "T001")));
        add("bcm_lockscope", "{id:2002,model:1,scenario:301,year:401,period:501,entity:102,currency:'CNY',stage:701,status:'locked'}");
        assertEquals(Arrays.asList(LOCKED), service.executeReportBack(params("DC", Arrays.asList("E01"), "T001")));
        EntityStore.rows("bcm_lockscope").clear();
        // An archived scope on org 103 refuses a back call that names only E01.
        add("bcm_lockscope", "{id:2003,model:1,scenario:301,year:401,period:501,entity:103,status:'archived'}");
        assertEquals(Arrays.asList(LOCKED), service.executeReportBack(params("DC", Arrays.asList("E01"), "T001")));
        EntityStore.rows("bcm_lockscope").clear();
        // A submitted flow of E01 refuses the change although its currency EC differs from the
        // requested DC, and report 901 is left at C.
        add("bcm_mergecontrolentity", "{id:2004,model:1,scenario:301,year:401,period:501,org:102,currency:'EC',flowstatus:'C'}");
        assertEquals(Arrays.asList(LOCKED), service.executeReportBack(params("DC", Arrays.asList("E01"), "T001")));
        assertEquals("C", field("bcm_reportentity", 901, "reportstatus"));
        EntityStore.rows("bcm_mergecontrolentity").clear();
        // A submitted flow of 103 refuses the whole batch, so 901 of E01 is not moved either.
        add("bcm_mergecontrolentity", "{id:2005,model:1,scenario:301,year:401,period:501,org:103,currency:'EC',flowstatus:'C'}");
        assertEquals(Arrays.asList(LOCKED), service.executeReportBack(params("DC", Arrays.asList("E01", "E02"), "T001")));
        assertEquals("C", field("bcm_reportentity", 901, "reportstatus"));
    }

    @Test
    void missingOrUnknownInputIsNamed() {
        // Each step below clears one more input, showing the order of checks: unknown model, empty
        // orgs, blank model, missing currency, missing templates, unknown template.
        Map<String, Object> params = params("DC", Arrays.asList("E01"), "T001");
        params.put("modelNumber", "M9");
        assertEquals(Arrays.asList("体系信息不存在。"), service.executeReportCommit(params));
        params.put("entityNumbers", Collections.emptyList());
        assertEquals(Arrays.asList("未识别到组织信息"), service.executeReportCommit(params));
        params.put("modelNumber", "");
        assertEquals(Arrays.asList("未识别到体系信息"), service.executeReportCommit(params));
        assertEquals(Arrays.asList("未识别到币种信息"), service.executeReportCommit(params(null, Arrays.asList("E01"), "T001")));
        assertEquals(Arrays.asList("未识别到报表模板信息"), service.executeReportCommit(params("DC", Arrays.asList("E01"))));
        assertEquals(Arrays.asList("报表模版信息不存在"), service.executeReportCommit(params("DC", Arrays.asList("E01"), "T001", "T9")));
        // A status change with no operation name in the parameters is refused.
        assertEquals(Arrays.asList("操作名称未识别到"), service.executeReportStatusChange(params("DC", Arrays.asList("E01"), "T001")));
    }

    @Test
    void entityFlowCommitSubmitsEachOrgFlowOnce() {
        // Two control rows end submitted, one in EC and one in CNY; a second commit of E01 reports
        // its flow as already submitted.
        assertEquals(Collections.emptyList(), service.executeEntityFlowStatusCommit(params("CNY", Arrays.asList("E01", "E02"))));
        assertEquals(Arrays.asList("EC:C", "CNY:C"), EntityStore.rows("bcm_mergecontrolentity").stream()
                .map(r -> r.get("currency") + ":" + r.get("flowstatus")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("组织“E01”的流程已提交。"),
                service.executeEntityFlowStatusCommit(params("CNY", Arrays.asList("E01"))));
        EntityStore.rows("bcm_mergecontrolentity").clear();
        // With no currency, each org gets its own EC row.
        assertEquals(Collections.emptyList(), service.executeEntityFlowStatusCommit(params(null, Arrays.asList("E01", "E02"))));
        assertEquals(Arrays.asList("102:EC:C", "103:EC:C"), EntityStore.rows("bcm_mergecontrolentity").stream()
                .map(r -> r.get("org") + ":" + r.get("currency") + ":" + r.get("flowstatus")).sorted().collect(Collectors.toList()));
    }

    @Test
    void flowParametersAndPermissionsAreChecked() {
        // DC is refused as not an explicit currency, and XXX is named as unknown.
        assertEquals(Arrays.asList("币种编码必须是明确的编码，不能是EC、PC或者DC。"),
                service.executeEntityFlowStatusCommit(params("DC", Arrays.asList("E01"))));
        assertEquals(Arrays.asList("系统中找不到币种编码为\"XXX\"的数据。"),
                service.executeEntityFlowStatusCommit(params("XXX", Arrays.asList("E01"))));
        // User 3 cannot use the model; user 2 has no rights on E02.
        RequestContext.get().setCurrUserId(3L);
        assertEquals(Arrays.asList("当前用户没有体系的使用权。"), service.executeEntityFlowStatusCommit(params("CNY", Arrays.asList("E01"))));
        RequestContext.get().setCurrUserId(2L);
        assertEquals(Arrays.asList("当前用户没有组织\"E02\"的读写权限。"),
                service.executeEntityFlowStatusCommit(params("CNY", Arrays.asList("E01", "E02"))));
        // Removing the grant rows of this item leaves user 2 without the submit function.
        EntityStore.rows("perm_grant").removeIf(grant -> "804f6478000000ac".equals(grant.get("item")));
        assertEquals(Arrays.asList("当前用户没有\"提交\"的功能权限。"),
                service.executeEntityFlowStatusCommit(params("CNY", Arrays.asList("E01"))));
        // Only the row of org 102 is present, so none of the refused calls wrote a control row.
        assertEquals(Arrays.asList(102L), EntityStore.rows("bcm_mergecontrolentity").stream().map(r -> r.get("org"))
                .collect(Collectors.toList()));
    }

    @Test
    void backOfConvertAndDefaultCurrencySendsSubmittedFlowsBack() {
        // Flows of E01 and E02 are submitted in USD first so that each back call has something to
        // send back.
        service.executeEntityFlowStatusCommit(params("USD", Arrays.asList("E01", "E02")));
        assertEquals(Collections.emptyList(), service.executeBackConvertCurrency(params("USD", Arrays.asList("E01"))));
        assertEquals(Collections.emptyList(), service.executeBackDefaultCurrency(params("USD", Arrays.asList("E02"))));
        assertEquals(Arrays.asList("B", "B"), EntityStore.rows("bcm_mergecontrolentity").stream()
                .map(r -> r.get("flowstatus")).collect(Collectors.toList()));
        // Both flows now read B, so a second back on E01 reports it as not submitted; a blank or
        // null currency is named for each kind of back.
        assertEquals(Arrays.asList("组织“E01”的流程未提交，不能打回。"), service.executeBackConvertCurrency(params("USD", Arrays.asList("E01"))));
        assertEquals(Arrays.asList("未识别到折算币信息"), service.executeBackConvertCurrency(params("", Arrays.asList("E01"))));
        assertEquals(Arrays.asList("未识别到默认币信息"), service.executeBackDefaultCurrency(params(null, Arrays.asList("E01"))));
    }

    @Test
    void templatesAreLoadedAndMappedToTheFirstVersionOfTheirGroup() {
        // Id 99 matches no template and is dropped. Id 52 maps to itself and 53 maps to 51, the
        // first version of its group.
        List<DynamicObject> templates = service.getTemplateDyos(1L, Arrays.asList(52L, 53L, 99L));
        assertEquals(Arrays.asList("T002", "T001B"), templates.stream().map(t -> t.getString("number")).collect(Collectors.toList()));
        Map<Long, Long> first = new HashMap<>();
        first.put(52L, 52L);
        first.put(53L, 51L);
        assertEquals(first, service.getFirstTemplateIds(templates));
        // Calling through ServiceHost with a JSON array of id and group pairs gives the same map.
        assertEquals(first, ServiceHost.call("MergeOperateMsService", "getFirstTemplateIds",
                JSON.parseArray("[[{\"id\":52,\"group\":52},{\"id\":53,\"group\":51}]]")));
    }
}
