/*
 * Drives EpbsBizCommonMsService against the epbs.json fixture. It covers model permission and info
 * lookups, dimension listing and its validation messages, member lookups and ranges, dispatching
 * and publishing for DI, picker parameters, and clearing model data. Before each test the fixture
 * is reloaded and the current user is set to the id stored under "user" in it, so every call runs
 * as that user unless a test switches to user 2 to see a refusal. Most calls return an
 * EpbsOperationResult whose isSuccess, getMsg and getData the tests inspect. The clearing tests
 * check side effects directly in CubeStore and EntityStore.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.CubeStore;
import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.business.mservice.bean.CleanDataContext;
import kd.epm.epbs.business.openapi.DimQueryParamApi;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.enums.BizModelErDataTypeEnum;
import kd.epm.epbs.common.enums.model.MDDimTypeEnum;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.common.util.ObjectSerialUtil;

class EpbsBizMsServiceImplTest {

    /**
     * JUnit 5 creates a new test instance per method by default, so this lookup runs once for each
     * test.
     */
    private final EpbsBizCommonMsService service = (EpbsBizCommonMsService) ServiceFactoryImpl.getService("EpbsBizCommonMsService");

    @BeforeEach
    void loadData() {
        // The value returned by load also provides the fixture's user id, which becomes the
        // current user for every call in the test.
        RequestContext.get().setCurrUserId(EntityStore.load("src/test/resources/epbs.json").getLongValue("user"));
    }

    /**
     * queryModelPerm and queryModelInfo take their argument wrapped in an EpbsContext; a null
     * payload is passed through unchanged to test the empty case.
     */
    private static EpbsContext context(Object data) {
        EpbsContext context = new EpbsContext();
        context.setData(data);
        return context;
    }

    /**
     * Null or empty arguments are passed through unchanged so the validation tests can leave
     * single fields unset.
     */
    private static DimQueryParamApi dimQuery(String reportType, String showNumber, String bizModel) {
        DimQueryParamApi param = new DimQueryParamApi();
        param.setReportType(reportType);
        param.setModelShowNumber(showNumber);
        param.setBizModelNumber(bizModel);
        return param;
    }

    @Test
    void modelPermGivesTheGrantedModelsOfTheFormsApplication() {
        // The user, form entity and permission item together select the granted models; here only
        // model 1 qualifies.
        Map<String, Object> data = Map.of("userId", 10000000001L, "entityNum", "bcm_mergecontrol", "permItemId", "2/+QUERY");
        assertEquals(Collections.singleton(1L), service.queryModelPerm(context(data)));
        // Missing data yields null rather than an empty set, so callers must check for null.
        assertNull(service.queryModelPerm(context(null)));
    }

    @Test
    void modelInfoGivesCubeAndShortNumbers() {
        // The payload is JSON text keyed by modelShowNumber; the result gives the cube number and
        // a map from short number to dimension number, such as PD to Product.
        Map<String, Object> info = service.queryModelInfo(context("{\"modelShowNumber\":\"CM01\"}"));
        assertEquals("M1", info.get("cube"));
        assertEquals("Product", ((Map<?, ?>) info.get("dimShortNum2Num")).get("PD"));
        assertTrue(service.queryModelInfo(context(null)).isEmpty());
    }

    @Test
    void dimsOfModelInDimensionOrder() {
        // Report type "1" without a business model lists the model's own nine dimensions, from
        // Entity first to Product last.
        EpbsOperationResult<List<Map<String, Object>>> result = service.queryDims(dimQuery("1", "CM01", null));
        assertTrue(result.isSuccess());
        assertEquals(9, result.getData().size());
        assertEquals("Entity", result.getData().get(0).get("number"));
        assertEquals("Product", result.getData().get(8).get("number"));
    }

    @Test
    void dimsOfBusinessModelAreItsFieldMap() {
        // With business model BM1 the list becomes that model's field map: 11 entries mixing
        // dimensions and extra fields, with mdDimType given as a string code.
        EpbsOperationResult<List<Map<String, Object>>> result = service.queryDims(dimQuery("1", "CM01", "BM1"));
        assertTrue(result.isSuccess());
        // toMap throws on a duplicate key, so this collection also asserts that each number occurs
        // only once.
        Map<Object, Object> types = result.getData().stream().collect(Collectors.toMap(m -> m.get("number"), m -> m.get("mdDimType")));
        assertEquals(11, types.size());
        assertEquals("2", types.get("Product"));
        assertEquals("3", types.get("amount"));
    }

    @Test
    void dimsChecksReportTypeModelAndPermission() {
        // Each case breaks exactly one rule: an empty report type, an unknown report type, a
        // missing model number, an unknown model, or an unknown business model. Each comes back as
        // a message, not an exception.
        assertEquals("报表类型不能为空。", service.queryDims(dimQuery("", "CM01", null)).getMsg());
        assertEquals("报表类型不正确。", service.queryDims(dimQuery("3", "CM01", null)).getMsg());
        assertEquals("体系编码不能为空。", service.queryDims(dimQuery("1", null, null)).getMsg());
        assertEquals("体系编码不存在。", service.queryDims(dimQuery("1", "XX", null)).getMsg());
        assertEquals("业务模型编码不存在。", service.queryDims(dimQuery("1", "CM01", "BM9")).getMsg());
        // User 2 lacks use rights on CM01, so a query that is otherwise valid fails with the
        // permission message.
        RequestContext.get().setCurrUserId(2L);
        EpbsOperationResult<List<Map<String, Object>>> denied = service.queryDims(dimQuery("1", "CM01", null));
        assertFalse(denied.isSuccess());
        assertEquals("用户无当前体系使用权限。", denied.getMsg());
    }

    @Test
    void membersByNumberAndById() {
        // Looking up an unknown member number gives an unsuccessful result, not a null member.
        assertEquals("电脑", service.findMemberByNumber(1L, null, "Product", "P2").getData().get("name"));
        assertFalse(service.findMemberByNumber(1L, null, "Product", "P9").isSuccess());
        // Ids with no member, like 999, are silently left out, so only 102 appears in the key set.
        Map<Long, Map<String, Object>> members = service.findMembersById(1L, null, "Entity", true, Arrays.asList(102L, 999L)).getData();
        assertEquals(Collections.singleton(102L), members.keySet());
        // With the boolean false, the lookup of 301 returns an entry carrying propNum, here
        // Region.
        Map<Long, Map<String, Object>> values = service.findMembersById(1L, null, "Entity", false, Arrays.asList(301L)).getData();
        assertEquals("Region", values.get(301L).get("propNum"));
        // A null id list is reported as a failure rather than an empty map.
        assertFalse(service.findMembersById(1L, null, "Entity", true, null).isSuccess());
    }

    @Test
    void diTaskGoesToTheOtherApplication() {
        // submitDITask does not run the task locally; it records a dispatch to EtlTaskMsService
        // whose params are a JSON array wrapping the given map.
        service.submitDITask(Collections.singletonMap("taskId", 5));
        Map<String, Object> call = EntityStore.rows("host_dispatch").get(0);
        assertEquals("EtlTaskMsService", call.get("service"));
        assertEquals("[{\"taskId\":5}]", call.get("params"));
    }

    @Test
    void diMessageIsPublished() {
        // The message is a serialized map of one key to an empty map. It is stored verbatim in
        // bcm_mqmessage even though the returned result reports no success.
        String message = ObjectSerialUtil.toByteSerialized(new HashMap<>(Collections.singletonMap("b1", new HashMap<>())));
        assertFalse(service.publishDIMessage(message).isSuccess());
        assertEquals(message, EntityStore.rows("bcm_mqmessage").get(0).get("message"));
    }

    @Test
    void fieldMapOfBusinessModel() {
        // For model 1 and business model 501, each field number maps to its attributes: the
        // dimension type enum, the data type, and the mapped storage column, such as fnum1 for
        // amount.
        Map<String, Map<String, Object>> fields = service.getAllDimenExByExModel(1L, 501L).getData();
        assertEquals(MDDimTypeEnum.NORMAL, fields.get("Entity").get("mdDimType"));
        assertEquals(MDDimTypeEnum.EXDEND, fields.get("Product").get("mdDimType"));
        assertEquals(BizModelErDataTypeEnum.DATETIME, fields.get("signdate").get("dataType"));
        // an enum field takes the data type of its enum item
        assertEquals(BizModelErDataTypeEnum.NUMBER, fields.get("grade").get("dataType"));
        assertEquals("fnum1", fields.get("amount").get("mapfield"));
    }

    @Test
    void dimensionsForIntegrationAndExtModelInfo() {
        // Dimensions are keyed by id; in model 2, id 21 is Entity.
        assertEquals("Entity", service.getAllDimenNumberByModel(2L, null).getData().get(21L).get("number"));
        // Business model 501 is the BM1 that the dimension queries above use by number.
        assertEquals("BM1", service.getExtModelInfoById(501L).getData().get("number"));
    }

    @Test
    void memberRangeSucceedsWithData() {
        // The second-to-last flag picks the element type: false returns member ids, true returns
        // member numbers. Range code 50 gives four ids, while 20 on the next call gives only E1
        // and E2.
        EpbsOperationResult<Set<Long>> ids = service.getMemberInfoByRange("Entity", 101L, "E", "1", null, 50, true, false, null);
        assertTrue(ids.isSuccess());
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 103L, 104L)), ids.getData());
        EpbsOperationResult<Set<String>> numbers = service.getMemberInfoByRange("Entity", 101L, "E", "1", null, 20, true, true, null);
        assertEquals(new HashSet<>(Arrays.asList("E1", "E2")), numbers.getData());
    }

    @Test
    void memberRangeOfDefinedPropertyValue() {
        // With the first flag false, id 300 with range 50 gives E1 and E2, and id 301 with range
        // 10 gives only member 102.
        EpbsOperationResult<Set<String>> all = service.getMemberInfoByRange("Entity", 300L, "All", "1", null, 50, false, true, null);
        assertEquals(new HashSet<>(Arrays.asList("E1", "E2")), all.getData());
        EpbsOperationResult<Set<Long>> north = service.getMemberInfoByRange("Entity", 301L, null, "1", null, 10, false, false, null);
        assertEquals(Collections.singleton(102L), north.getData());
    }

    @Test
    void internalCompanyRangeFollowsTheVersionParent() {
        // A mutable HashMap is needed because parentId is added later; a Map.of result would throw
        // UnsupportedOperationException on put.
        Map<String, Object> version = new HashMap<>(Map.of("modelId", 1L, "sceneId", 1L, "yearId", 1L, "periodId", 1L));
        // Without parentId in the version map the range is just E1; adding parentId 203 widens it
        // to E1 and E11.
        EpbsOperationResult<Set<String>> first = service.getMemberInfoByRange("InternalCompany", 0L, "E1", "1", null, 30, true, true, version);
        assertEquals(Collections.singleton("E1"), first.getData());
        version.put("parentId", 203L);
        EpbsOperationResult<Set<String>> underE2 = service.getMemberInfoByRange("InternalCompany", 0L, "E1", "1", null, 30, true, true, version);
        assertEquals(new HashSet<>(Arrays.asList("E1", "E11")), underE2.getData());
    }

    @Test
    void pickerParametersForAnOpenPage() {
        // The page id must name a page the fixture knows; the custom params then carry the
        // dimension id (20) and the allowed member numbers joined with commas. page-9 fails.
        EpbsOperationResult<FormShowParameter> result = service.createMulTiF7ShowParameter("page-1", 1L, "Product", "产品");
        assertTrue(result.isSuccess());
        assertEquals(20L, result.getData().getCustomParams().get("dimension"));
        assertEquals("P1,P2", result.getData().getCustomParams().get("filter"));
        assertFalse(service.createMulTiF7ShowParameter("page-9", 1L, "Product", "产品").isSuccess());
    }

    @Test
    void clearingRemovesCellsAndRowsInScope() {
        // Clearing model 1 for Entity E1: an empty data map means no scope errors, and the
        // matching cell and integration rows are removed.
        CleanDataContext context = new CleanDataContext();
        context.setModelId(1L);
        context.setScope(Collections.singletonMap("Entity", Collections.singletonList("E1")));
        assertTrue(service.clearModelData(context).getData().isEmpty());
        // A query with an empty filter returns every cell of M1: two before clearing, one after.
        assertEquals(1, CubeStore.query("M1", Collections.emptyMap()).size());
        assertEquals(Collections.singletonList(952L), EntityStore.rows("bcm_integrationdata").stream()
                .map(row -> ((Number) row.get("id")).longValue()).collect(Collectors.toList()));
    }

    @Test
    void clearingReportsUnknownDimensionsAndClearsNothing() {
        CleanDataContext context = new CleanDataContext();
        context.setModelId(1L);
        context.setScope(Collections.singletonMap("Region", Collections.singletonList("X")));
        // An unknown dimension is reported under its own name, and nothing is cleared, so both
        // cells remain.
        assertEquals("维度Region不存在。", service.clearModelData(context).getData().get("Region"));
        assertEquals(2, CubeStore.query("M1", Collections.emptyMap()).size());
    }

    @Test
    void numericAndDateFields() {
        // Fields are grouped under "number" and "date" by their data type.
        Map<String, Set<String>> fields = service.getNumOrDataExtMembers(1L, 501L).getData();
        assertEquals(Collections.singleton("amount"), fields.get("number"));
        assertEquals(Collections.singleton("signdate"), fields.get("date"));
    }

    @Test
    void chosenFieldsOfEveryDimension() {
        // Only the requested field names are returned, for each of the nine dimensions.
        Map<String, Map<String, Object>> dims = service.getDimFieldMap(1L, new HashSet<>(Collections.singleton("shortnumber"))).getData();
        assertEquals(9, dims.size());
        assertEquals("PD", dims.get("Product").get("shortnumber"));
    }
}
