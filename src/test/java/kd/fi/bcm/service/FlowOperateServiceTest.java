/*
 * Exercises the FlowOperateService picker (F7) queries and its lookup methods against rows that
 * EntityStore loads from a JSON fixture before every test. List and tree queries take a parameter
 * map whose "product" key selects a strategy. They answer a map whose "data" entry holds row lists
 * and scalars such as "total", which the helpers column and data dig out. Other tests check the
 * strategy registry directly, and the by-number and by-id lookups of models, dimensions, orgs and
 * members.
 */
package kd.fi.bcm.service;

import static kd.fi.bcm.common.util.MapInitHelper.ofMap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.service.f7.F7ProductEnum;
import kd.fi.bcm.service.f7.F7StrategyRegistryHelper;
import kd.fi.bcm.service.f7.strategy.basedata.CslSchemeF7BaseDataQueryStrategy;
import kd.fi.bcm.service.f7.strategy.basedata.DefaultF7BaseDataQueryStrategy;
import kd.fi.bcm.service.f7.strategy.tree.DefaultF7TreeQueryStrategy;
import kd.fi.bcm.service.f7.strategy.tree.EntityF7TreeQueryStrategy;

class FlowOperateServiceTest {

    /**
     * Obtained by its registered name from ServiceFactoryImpl; the cast throws ClassCastException
     * when the test instance is created if that name maps to another type.
     */
    private final FlowOperateService service = (FlowOperateService) ServiceFactoryImpl.getService("FlowOperateService");

    @BeforeEach
    void loadData() {
        // Runs before every test, so each one starts from the same fixture rows.
        EntityStore.load("src/test/resources/f7.json");
    }

    /**
     * Pulls one field from every row of the named list inside the result's "data" map, keeping row
     * order, so assertions can compare plain lists. A missing "data" entry or list throws
     * NullPointerException, and an absent field yields a null element.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> column(Map<String, Object> result, String list, String field) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get(list);
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    /**
     * Reads one scalar, such as "total" or "title", from the result's "data" map; the wildcard
     * cast needs no unchecked suppression.
     */
    private static Object data(Map<String, Object> result, String key) {
        return ((Map<?, ?>) result.get("data")).get(key);
    }

    @Test
    void listPickerPagesTheModelsRows() {
        // The product value has surrounding spaces and a capital letter, so this passes only if
        // the service trims it and ignores case. Start 1 with length 1 skips the first of the
        // model's two templates and returns only T02, while total still counts both.
        Map<String, Object> result = service.getF7QueryResultByF7QueryParam(
                ofMap("product", " Template ", "modelId", "1", "start", "1", "length", "1"));
        assertEquals(Arrays.asList("T02"), column(result, "rows", "number"));
        assertEquals(2, data(result, "total"));
        assertEquals("报表模版", data(result, "title"));
    }

    @Test
    void listProductsApplyTheirOwnFilters() {
        // modelId is an Integer here but a String in the paging test, so both forms must be
        // accepted.
        assertEquals(Arrays.asList("S1", "S2"), column(service.getF7QueryResultByF7QueryParam(
                ofMap("product", "cslscheme", "modelId", 1)), "rows", "number"));
        assertEquals(Arrays.asList("Dispose", "Invest"), column(service.getF7QueryResultByF7QueryParam(
                ofMap("product", "invchangetype", "modelId", 1)), "rows", "number"));
        // With no modelId, the filter "T01" still yields two template names, in this order.
        assertEquals(Arrays.asList("资产负债表", "管理资产表"), column(service.getF7QueryResultByF7QueryParam(
                ofMap("product", "template", "filter", "T01")), "rows", "name"));
    }

    @Test
    void strategiesAreRegisteredByProduct() {
        // CSLSCHEME and ENTITY get dedicated strategies, while MODEL and YEAR fall back to the
        // defaults; the exact-class checks rule out a subclass standing in for a default.
        assertTrue(F7StrategyRegistryHelper.getListStrategy(F7ProductEnum.CSLSCHEME) instanceof CslSchemeF7BaseDataQueryStrategy);
        assertEquals(DefaultF7BaseDataQueryStrategy.class, F7StrategyRegistryHelper.getListStrategy(F7ProductEnum.MODEL).getClass());
        assertTrue(F7StrategyRegistryHelper.getTreeStrategy(F7ProductEnum.ENTITY) instanceof EntityF7TreeQueryStrategy);
        assertEquals(DefaultF7TreeQueryStrategy.class, F7StrategyRegistryHelper.getTreeStrategy(F7ProductEnum.YEAR).getClass());
        // A list query for entity and a tree query for an unknown product both answer an empty map
        // instead of throwing.
        assertTrue(service.getF7QueryResultByF7QueryParam(ofMap("product", "entity")).isEmpty());
        assertTrue(service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "nope")).isEmpty());
    }

    @Test
    void entityTreeOpensOnTheFirstScheme() {
        // With action openF7 and no scheme given, the tree opens on the first scheme, S1, as a
        // single root row flagged as having children. The reply also lists every scheme and nine
        // scope entries.
        Map<String, Object> result = service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "entity", "modelId", 1, "action", "openF7"));
        assertEquals(Arrays.asList("S1"), column(result, "rows", "number"));
        assertEquals(Arrays.asList(true), column(result, "rows", "hasChildren"));
        assertEquals(Arrays.asList("S1", "S2"), column(result, "schemes", "number"));
        assertEquals(9, column(result, "scopes", "id").size());
    }

    @Test
    void entityTreeKeepsTheOrgsOfTheMergeStructure() {
        // Scheme id 31 with parentId 104 and the scenario, year and period ids asks for the
        // children of org 104 in that merge structure; only E02 comes back.
        Map<String, Object> result = service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "entity", "modelId", 1,
                "cslschemeId", 31, "parentId", "104", "scenarioId", 202, "yearId", 303, "periodId", 403));
        assertEquals(Arrays.asList("E02"), column(result, "rows", "number"));
        // Here the scheme is passed under the key "scheme" with value 32 and filter E0. Ids must
        // come back as Long for equals to match 107L and 108L, and the chosen scheme S2 is listed
        // before S1.
        Map<String, Object> other = service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "entity", "modelId", 1, "scheme", 32, "filter", "E0"));
        assertEquals(Arrays.asList(107L, 108L), column(other, "rows", "id"));
        assertEquals(Arrays.asList("S2", "S1"), column(other, "schemes", "number"));
    }

    @Test
    void treePickerPagesAndAnswersEmptyWithoutRoot() {
        // Paging the currency tree with start 1 and length 1 returns the second root, USD, while
        // total is 2.
        Map<String, Object> result = service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "currency", "modelId", 1, "start", 1, "length", 1));
        assertEquals(Arrays.asList("USD"), column(result, "rows", "number"));
        assertEquals(2, data(result, "total"));
        // Model 2 has no year root in the fixture, so the year tree answers total 0 instead of
        // failing.
        assertEquals(0, data(service.getF7TreeQueryResultByF7QueryParam(ofMap("product", "year", "modelId", 2)), "total"));
    }

    @Test
    void lookupsFindModelsDimensionsAndMembers() {
        // getModelIdByModelSNum returns a long, hence 2L, while getModelSNumberById takes its id
        // as a String. For model 1, FY2026 is found under "fy" but not under "Year". An unknown
        // model 9 gives null rather than an exception.
        assertEquals(2L, service.getModelIdByModelSNum("CM002"));
        assertEquals("期间", service.getDimensionName(1L, "Period"));
        assertEquals("M2", service.getModelNumberById(2L));
        assertEquals("CM001", service.getModelSNumberById("1"));
        assertEquals("华东子公司", service.findEntityName("M1", "E02"));
        assertTrue(service.isDimensionMemberExist(1L, "fy", "FY2026"));
        assertFalse(service.isDimensionMemberExist(1L, "Year", "FY2026"));
        assertEquals("美元", service.findDimensionMemberName(1L, "currency", "USD"));
        assertNull(service.findDimensionMemberName(9L, "currency", "USD"));
    }

    @Test
    void unknownOrgHasNoName() {
        // An org number that model M1 lacks gives null, not an exception.
        assertNull(service.findEntityName("M1", "E99"));
    }
}
