/*
 * Tests the report service's cube reads and its chat dispatcher, then the multi-form splitter and
 * the open-form service, using report data reloaded before each test. Parameters are plain nested
 * maps built by a small helper. The dispatcher picks a handler by the method name in its map and
 * answers null for an unknown or missing name. The splitter expands lists of periods, entities and
 * templates into single combinations, and the open-form service builds show parameters for two
 * form ids.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.form.FormShowParameter;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.service.form.MultiFormService;
import kd.fi.bcm.service.form.OpenFormService;
import kd.fi.bcm.service.report.ReportService;

class ReportAndFormServicesTest {

    private final ReportService reports = (ReportService) ServiceFactoryImpl.getService("ReportService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/reports.json");
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException when
     * the last key is read.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Object chat(String method, Map<String, Object> params) {
        return reports.doChatBi(map("method", method, "params", params));
    }

    @Test
    void queryAndTraceDataReadsTheCubeCells() {
        // The two account numbers give two cells, valued 100 and 50, and each has a trace naming
        // its own members.
        List<Map<String, Object>> data = reports.queryAndTraceData(map("model", "M1",
                "members", map("Entity", "E02", "Account", Arrays.asList("1001", "1002"))));
        assertEquals(Arrays.asList(100, 50), data.stream().map(d -> d.get("value")).collect(Collectors.toList()));
        assertEquals("1001", ((Map<?, ?>) ((Map<?, ?>) data.get(0).get("trace")).get("members")).get("Account"));
        // Without a members map the call throws NullPointerException.
        assertThrows(NullPointerException.class, () -> reports.queryAndTraceData(map("model", "M1")));
    }

    @Test
    void chatBiDispatchesByMethod() {
        Map<String, Object> params = map("model", "M1", "template", "T002", "dimension", "Entity",
                "members", map("Entity", "E02", "Account", "1001"));
        // The row structure of template T002 lists the accounts 1000, 1001 and 1002.
        assertEquals(Arrays.asList("1000", "1001", "1002"), ((Map<?, ?>) ((Map<?, ?>) chat("queryReportStructure", params)).get("row")).get("Account"));
        assertEquals(true, chat("isMemsInTemplate", params));
        // Account 2000 is not in T002, so the check answers false.
        assertEquals(false, chat("isMemsInTemplate", map("model", "M1", "template", "T002", "members", map("Account", "2000"))));
        assertEquals(4, ((List<?>) chat("queryTemplates", params)).size());
        assertEquals(1, ((List<?>) chat("queryModelList", params)).size());
        assertEquals(4, ((List<?>) chat("queryDimensionMembers", params)).size());
        assertEquals("cube", ((Map<?, ?>) chat("traceDataDetail", params)).get("source"));
        // The call runs twice, once for the type check and once for the size; -1 appears only if
        // the answer is not a list.
        assertEquals(1, chat("queryAndTraceData", params) instanceof List ? ((List<?>) chat("queryAndTraceData", params)).size() : -1);
        // Method names match case-sensitively, so QueryTemplates answers null, as does a map with
        // no method at all.
        assertNull(chat("QueryTemplates", params));
        assertNull(reports.doChatBi(map("params", params)));
    }

    @Test
    void multiFormKeepsCombinationsWithATemplateVersion() {
        MultiFormService service = (MultiFormService) ServiceFactoryImpl.getService("MultiFormService");
        Map<String, Object> params = map("model", map("number", "M1"), "scenario", map("number", "MRpt"),
                "year", map("number", "FY2026"), "period", Arrays.asList(map("number", "M01"), map("number", "M06")),
                "entity", Arrays.asList(map("id", 42L), map("id", 43L)), "template", Arrays.asList(map("id", 51L), map("id", "56")));
        // Two periods, two entities and two templates make eight combinations; the six kept leave
        // out the two that pair template 56 with period M01.
        List<Map<String, Object>> split = service.splitMultiFormParams(params);
        assertEquals(6, split.size());
        assertTrue(split.stream().noneMatch(p -> ((Map<?, ?>) p.get("template")).get("id").equals("56")
                && ((Map<?, ?>) p.get("period")).get("number").equals("M01")));
        // An unknown scenario leaves no combination at all.
        params.put("scenario", map("number", "NONE"));
        assertTrue(service.splitMultiFormParams(params).isEmpty());
    }

    @Test
    void formParametersForTheTwoForms() {
        OpenFormService service = (OpenFormService) ServiceFactoryImpl.getService("OpenFormService");
        FormShowParameter trace = service.getFormShowParameter(map("formId", "bcm_datatrace_virtual", "modelnumber", "M1",
                "dimMap", map("Entity", "E02")));
        // The trace form resolves the model number M1 to id 1.
        assertEquals(1L, trace.getCustomParams().get("model"));
        FormShowParameter process = service.getFormShowParameter(map("formId", "bcm_cslreportprocess", "entity", "E02"));
        // The process form copies the given keys except formId into its custom parameters, and any
        // other form id answers null.
        assertEquals(map("entity", "E02"), process.getCustomParams());
        assertNull(service.getFormShowParameter(map("formId", "other")));
    }
}
