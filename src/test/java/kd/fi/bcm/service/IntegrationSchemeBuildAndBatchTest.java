/*
 * Checks two services against one fixture. BuildIntegrationSchemeMsService creates an integration
 * scheme, with its member maps and org assignment, from a model, location and company code.
 * BatchIntegrationMsService submits runs of assigned schemes for a scenario, year and period.
 * Results are read back from EntityStore: schemes from bcm_isscheme, submitted runs from
 * bcm_integrateexeclog as org/scheme pairs, and batches from bcm_schedulelog. One test builds
 * before executing, so the new scheme takes part in the batch.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class IntegrationSchemeBuildAndBatchTest {

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/integration-schemes.json");
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * Always builds for FY2024, period M02. Map.of rejects nulls, so all three arguments must be
     * given, and the HashMap copy hands the service a mutable map.
     */
    private static void build(String model, String location, String company) {
        ((BuildIntegrationSchemeMsService) ServiceFactoryImpl.getService("BuildIntegrationSchemeMsService")).build(new HashMap<>(
                Map.of("modelShowNumber", model, "locationName", location, "companyCode", company, "yearNum", "FY2024", "periodNum", "M02")));
    }

    /** Runs the Actual FY2024 batch for the period, with the other keys given. */
    private static boolean execute(String period, String... keyValues) {
        // The base keys go in first, so a key in keyValues such as model or Scenario overrides
        // them; an odd number of keyValues throws ArrayIndexOutOfBoundsException.
        Map<String, Object> param = new HashMap<>(Map.of("model", "CM001", "Scenario", "Actual", "Year", "FY2024", "Period", period));
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put(keyValues[i], keyValues[i + 1]);
        }
        return ((BatchIntegrationMsService) ServiceFactoryImpl.getService("BatchIntegrationMsService")).execute(param);
    }

    /**
     * Compares through EntityStore.same rather than equals, and is used with values read from
     * other rows, such as a scheme id.
     */
    private static List<Map<String, Object>> rows(String entity, String field, Object value) {
        return EntityStore.rows(entity).stream().filter(row -> EntityStore.same(row.get(field), value)).collect(Collectors.toList());
    }

    /** The submitted runs' org and scheme pairs, as "org/scheme" ids. */
    private static Set<String> submittedPairs() {
        return EntityStore.rows("bcm_integrateexeclog").stream().map(row -> row.get("org") + "/" + row.get("scheme")).collect(Collectors.toSet());
    }

    @Test
    void buildWritesTheSchemeWithItsMapsAndAssignment() {
        // The scheme number joins company and location as C01_L1. Its effective date, 2024-02-01,
        // matches the FY2024 M02 period that build passes.
        build("CM001", "L1", "C01");
        Map<String, Object> scheme = rows("bcm_isscheme", "number", "C01_L1").get(0);
        assertEquals("[60, L1, 70, 71, 2024-02-01]", Arrays.asList(scheme.get("catalog"), scheme.get("location"),
                scheme.get("issrc"), scheme.get("istarg"), scheme.get("effectivedate")).toString());
        // Company code C01 maps to org E1 and account 6001 to A1, while scenario, year and period
        // map from * to the fixed members.
        assertEquals(Set.of("C01>E1", "6001>A1", "*>Actual", "*>FY2024", "*>M02"), rows("bcm_issinglemap", "schemeid", scheme.get("id")).stream()
                .map(row -> row.get("srcmembnumber") + ">" + row.get("targmembnumber")).collect(Collectors.toSet()));
        // The assignment is compared as a string, so the stored number type of org 101 does not
        // matter.
        assertEquals("101", rows("bcm_isschemeassignentity", "scheme", scheme.get("id")).get(0).get("entity").toString());
    }

    @Test
    void buildChecksTheMaintainedLocationAndTheModelParameters() {
        // An unmaintained location L9, and model CM002 with no scenario configured, each throw
        // KDBizException with exactly these messages.
        assertEquals("传入的源位置并未维护", assertThrows(KDBizException.class, () -> build("CM001", "L9", "C01")).getMessage());
        assertEquals("体系参数设置中未配置“情景”，请配置后重试。", assertThrows(KDBizException.class, () -> build("CM002", "L1", "C01")).getMessage());
    }

    @Test
    void buildReportsAFailedMapping() {
        // After the failed mapping no C02_L2 scheme remains, so no partial scheme is left behind.
        assertEquals("公司编码“C02”在源位置“L2”下未映射到体系中的组织。", assertThrows(KDBizException.class, () -> build("CM001", "L2", "C02")).getMessage());
        assertTrue(rows("bcm_isscheme", "number", "C02_L2").isEmpty());
    }

    @Test
    void executeSubmitsTheAssignedSchemesOfTheNonSharedOrgs() {
        // Six org/scheme pairs are submitted and one status row is written for each. Only
        // batchname ends up in the run's param JSON, and the run's rate currency is USD.
        assertTrue(execute("M01", "batchname", "B1"));
        assertEquals(Set.of("100/201", "101/201", "102/201", "101/203", "102/203", "104/204"), submittedPairs());
        Map<String, Object> run = EntityStore.rows("bcm_schedulelog").get(0);
        assertEquals(Arrays.asList("{\"batchname\":\"B1\"}", "USD"), Arrays.asList(run.get("param"), run.get("ratecurrencies")));
        assertEquals(6, rows("bcm_schedule_statuslog", "schedulelog", run.get("id")).size());
    }

    @Test
    void executeWithEntityAndLocationKeepsThatOrgsSchemesAndTheRateOrgs() {
        // With Entity E1 and location L2 only two pairs remain; 104/204 belongs to another org and
        // stays, as the test name's rate orgs.
        assertTrue(execute("M01", "Entity", "E1", "location", "L2"));
        assertEquals(Set.of("101/203", "104/204"), submittedPairs());
    }

    @Test
    void executeRunsABuiltSchemeForItsPeriodOnly() {
        // The exec log is cleared between runs so the second set holds only the M01 submissions,
        // where the built scheme, effective from M02, must not appear.
        build("CM001", "L1", "C01");
        Object built = rows("bcm_isscheme", "number", "C01_L1").get(0).get("id");
        assertTrue(execute("M02"));
        assertTrue(submittedPairs().contains("101/" + built));
        EntityStore.rows("bcm_integrateexeclog").clear();
        assertTrue(execute("M01"));
        assertEquals(new HashSet<>(), submittedPairs().stream().filter(pair -> pair.endsWith("/" + built)).collect(Collectors.toSet()));
    }

    @Test
    void executeChecksModelMembersAndSchemes() {
        // Each case throws KDBizException: an unknown model, period member M13, no runnable scheme
        // for Budget, and an entity EX that is no non-shared org.
        assertEquals("不存在编码为“CM009”的体系。", assertThrows(KDBizException.class,
                () -> execute("M01", "model", "CM009")).getMessage());
        assertEquals("“Period维度”下不存在成员“M13”。", assertThrows(KDBizException.class,
                () -> execute("M13")).getMessage());
        assertEquals("未找到可执行的集成方案。", assertThrows(KDBizException.class,
                () -> execute("M01", "Scenario", "Budget")).getMessage());
        assertEquals("不存在编码为“EX”的非共享组织。", assertThrows(KDBizException.class,
                () -> execute("M01", "Entity", "EX", "location", "L2")).getMessage());
    }
}
