/*
 * Exercises AnalysisService, fetched by name from ServiceFactoryImpl, against the rows and cubes
 * of analysis.json. The tests walk the path a caller takes: application to models, model to cubes,
 * cube to dimensions and measures, then members, cell data and filter text. Every call takes a
 * parameter map and returns a JSON string. The tests parse that string and compare either its data
 * field or, through assertError, its errorCode and errorMsg. Before each test the store is
 * reloaded and the current user is set to 1. Ids are passed sometimes as strings and sometimes as
 * integers, so both forms must be accepted.
 */
package kd.fi.bcm.service.analysis;

import static kd.fi.bcm.common.util.MapInitHelper.ofMap;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.fi.bcm.ServiceFactoryImpl;

class AnalysisServiceTest {

    /**
     * Listed with seq 2 before seq 1, so a result in seq order (E01 first) can be told apart from
     * one in array order (E03 first); filltypevalue1 50 on E01 and 10 on E03 give one scoped and
     * one unscoped member.
     */
    private static final String SELECTED = "[{\"seq\":2,\"mid1\":104,\"mnum1\":\"E03\",\"mname1\":\"华南子公司\",\"filltypevalue1\":\"10\"},"
            + "{\"seq\":1,\"mid1\":102,\"mnum1\":\"E01\",\"mname1\":\"集团公司\",\"filltypevalue1\":\"50\"}]";

    /**
     * Looked up by service name and cast; JUnit builds a new test instance per test method, so
     * this runs before each loadData.
     */
    private final AnalysisService service = (AnalysisService) ServiceFactoryImpl.getService("AnalysisService");

    @BeforeEach
    void loadData() {
        // EntityStore.load replaces every table, the id counter and the cubes with the file's
        // contents, so rows or cells written by an earlier test never reach the next one.
        EntityStore.load("src/test/resources/analysis.json");
        // Every test starts as user 1, whose permissions decide which models and members come
        // back; the member-list test switches to user 2 midway and relies on this line to undo it.
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * Pulls one field out of each object in order and keeps the parsed types, so comparing against
     * lists such as "1" also checks that the service wrote those ids as strings.
     */
    private static List<Object> column(JSONArray items, String field) {
        return items.stream().map(item -> ((JSONObject) item).get(field)).collect(Collectors.toList());
    }

    /**
     * A failure comes back as JSON with errorCode and errorMsg rather than as an exception; both
     * must match exactly, including the trailing full stop and any newline joining several
     * messages.
     */
    private static void assertError(int code, String msg, String json) {
        JSONObject result = JSON.parseObject(json);
        assertEquals(code, result.getIntValue("errorCode"));
        assertEquals(msg, result.getString("errorMsg"));
    }

    @Test
    void databaseListHasTheAuditedModelsOfTheAppTheUserMaySee() {
        // For app bcm exactly one model is expected, id "1" and number CM001, and app rpt gives
        // only RPT01, so the list is limited to the requested application.
        JSONArray models = JSON.parseObject(service.getDatabaseList(ofMap("appId", "bcm"))).getJSONArray("data");
        assertEquals(Arrays.asList("1"), column(models, "id"));
        assertEquals(Arrays.asList("CM001"), column(models, "number"));
        assertEquals(Arrays.asList("RPT01"), column(JSON.parseObject(service.getDatabaseList(ofMap("appId", "rpt"))).getJSONArray("data"), "number"));
        // A missing appId and an unknown one both give code 1001 and differ only in the message
        // (app id parameter empty, no app with that id).
        assertError(1001, "应用id参数不能为空。", service.getDatabaseList(ofMap()));
        assertError(1001, "不存在指定id的应用。", service.getDatabaseList(ofMap("appId", "xx")));
    }

    @Test
    void cubeListIsTheMultidimensionalCubeAndTheNonEquityExtensionModels() {
        JSONArray cubes = JSON.parseObject(service.getCubeList(ofMap("databaseId", "1"))).getJSONArray("data");
        // The multidimensional cube comes first, with id "1" and number DIMENSION_MODEL_NUMBER,
        // followed by the extension models 71 and 72; the test name says equity extension models
        // are left out.
        assertEquals(Arrays.asList("1", "71", "72"), column(cubes, "id"));
        assertEquals(Arrays.asList("DIMENSION_MODEL_NUMBER", "EXT1", "EXT2"), column(cubes, "number"));
    }

    @Test
    void modelIdIsCheckedForPresenceExistenceAndPermission() {
        // Three separate 1001 failures: databaseId absent, no model with id 9, and model 4
        // existing but not permitted for user 1.
        assertError(1001, "体系id参数不能为空。", service.getCubeList(ofMap()));
        assertError(1001, "不存在指定id的体系。", service.getCubeList(ofMap("databaseId", 9)));
        assertError(1001, "指定id的体系无权限。", service.getCubeList(ofMap("databaseId", 4)));
    }

    @Test
    void dimensionsAndMeasuresOfTheCubeAndOfAnExtensionModel() {
        JSONObject cube = JSON.parseObject(service.getDimensionAndMeasureList(ofMap("databaseId", 1, "cubeId", "1"))).getJSONObject("data");
        assertEquals(Arrays.asList("Entity", "Year", "Product"), column(cube.getJSONArray("dimensions"), "number"));
        // necessity is reported per dimension: Entity and Year are Indispensable and Product is
        // RootRepresented.
        assertEquals(Arrays.asList("Indispensable", "Indispensable", "RootRepresented"), column(cube.getJSONArray("dimensions"), "necessity"));
        assertEquals(Arrays.asList("fmoney"), column(cube.getJSONArray("measures"), "number"));
        // An extension model (cubeId 71) reports the same dimensions as the cube but its own
        // measures, each with a dataType and a memberType; grade, typed EXTEND_ENUM, is the field
        // the data-set test later filters on.
        JSONObject ext = JSON.parseObject(service.getDimensionAndMeasureList(ofMap("databaseId", 1, "cubeId", "71"))).getJSONObject("data");
        assertEquals(Arrays.asList("Entity", "Year", "Product"), column(ext.getJSONArray("dimensions"), "number"));
        assertEquals(Arrays.asList("amount", "signdate", "grade"), column(ext.getJSONArray("measures"), "number"));
        assertEquals(Arrays.asList("NUMBER", "DATETIME", "STRING"), column(ext.getJSONArray("measures"), "dataType"));
        assertEquals(Arrays.asList("EXTEND", "EXTEND", "EXTEND_ENUM"), column(ext.getJSONArray("measures"), "memberType"));
    }

    @Test
    void memberListPagesOneLevelOfTheMembersTheUserMayRead() {
        // Level 3 of dimension 11 with size 1: page 2 holds E03, and totalPage 2 means user 1 may
        // read exactly two members at that level; lastUpdateVersion is echoed back unchanged.
        JSONObject page = JSON.parseObject(service.getDimensionMemberList(ofMap("databaseId", 1, "cubeId", "1", "dimensionId", 11,
                "level", 3, "page", 2, "size", 1, "lastUpdateVersion", "v1")));
        assertEquals(Arrays.asList("E03"), column(page.getJSONArray("data"), "number"));
        assertEquals(3, page.getIntValue("totalLevel"));
        assertEquals(2, page.getIntValue("totalPage"));
        assertEquals("v1", page.getString("lastUpdateVersion"));
        // As user 2 the same level gives only E02, so the readable members depend on the current
        // user; cubeId is left out here, so a member list does not need it.
        RequestContext.get().setCurrUserId(2);
        page = JSON.parseObject(service.getDimensionMemberList(ofMap("databaseId", 1, "dimensionId", 11, "level", 3, "page", 1, "size", 5)));
        assertEquals(Arrays.asList("E02"), column(page.getJSONArray("data"), "number"));
    }

    @Test
    void memberListLeavesOutRelativeYearsAndGivesEnumValues() {
        // Level 2 of the Year dimension is expected to hold only FY2025 and FY2026; the test name
        // says relative year members are dropped.
        JSONObject years = JSON.parseObject(service.getDimensionMemberList(ofMap("databaseId", 1, "dimensionId", 12, "level", 2, "page", 1, "size", 5)));
        assertEquals(Arrays.asList("FY2025", "FY2026"), column(years.getJSONArray("data"), "number"));
        // Dimension 83 gives ids as strings; with size 2, totalPage 2 means 3 or 4 entries at
        // level 1, and page 1 holds 92 and 93.
        JSONObject values = JSON.parseObject(service.getDimensionMemberList(ofMap("databaseId", 1, "dimensionId", 83, "level", 1, "page", 1, "size", 2)));
        assertEquals(Arrays.asList("92", "93"), column(values.getJSONArray("data"), "id"));
        assertEquals(2, values.getIntValue("totalPage"));
    }

    @Test
    void memberListReportsModelAndPagingErrorsTogether() {
        // With databaseId missing and page 0, both problems are reported at once: the two messages
        // joined by a newline under one 1001 code.
        assertError(1001, "体系id参数不能为空。\n分页参数不正确。", service.getDimensionMemberList(ofMap("dimensionId", 11, "level", 1, "page", 0, "size", 5)));
        // Without level, page and size the call fails with 1002 and the message of a
        // NumberFormatException from parsing an empty string, so absent paging parameters get no
        // defaults.
        assertError(1002, "轻分析服务接口错误：For input string: \"\"。", service.getDimensionMemberList(ofMap("databaseId", 1, "dimensionId", 11)));
    }

    @Test
    void dataSetReadsTheCubeWithItsFilters() {
        // dimensionNumbers and filters arrive as JSON text inside the parameter map, not as lists.
        JSONObject result = JSON.parseObject(service.getDataSet(ofMap("databaseId", 1, "cubeId", "1", "dimensionNumbers", "[\"Entity\",\"Product\"]",
                "filters", "[{\"dimensionNumber\":\"Year\",\"memberNumbers\":[\"FY2026\"]}]")));
        // Each row lists the members in dimensionNumbers order, then the value as text; the filter
        // keeps only FY2026, and Year, not requested, gets no column.
        assertEquals(Arrays.asList(Arrays.asList("E02", "P1", "100"), Arrays.asList("E02", "P2", "50"), Arrays.asList("E03", "P1", "30")),
                result.getJSONArray("data"));
    }

    @Test
    void dataSetReadsAnExtensionModelByDimensionFiltersOnly() {
        // measureNumbers add columns after the dimension columns, in the order given.
        JSONObject result = JSON.parseObject(service.getDataSet(ofMap("databaseId", 1, "cubeId", "71", "dimensionNumbers", "[\"Entity\",\"grade\"]",
                "measureNumbers", "[\"amount\",\"signdate\"]", "filters", "[{\"dimensionNumber\":\"Product\",\"memberNumbers\":[\"P1\",\"P2\"]},"
                        + "{\"dimensionNumber\":\"grade\",\"memberNumbers\":[\"A\"]}]")));
        // A date measure comes back as its epoch milliseconds in text, so the expected value is
        // built through the store's own date parsing rather than written out.
        String date = String.valueOf(EntityStore.toDate("2026-01-05").getTime());
        // E03 with grade B is still returned despite the grade A filter, so on an extension model
        // only the Product dimension filter narrows the rows; a missing signdate gives an empty
        // string, and amount 100 shows no decimal part.
        assertEquals(Arrays.asList(Arrays.asList("E02", "A", "12.5", date), Arrays.asList("E03", "B", "100", "")), result.getJSONArray("data"));
        // An empty dimensionNumbers array is rejected with 1002.
        assertEquals(1002, JSON.parseObject(service.getDataSet(ofMap("databaseId", 1, "cubeId", "71", "dimensionNumbers", "[]")))
                .getIntValue("errorCode"));
    }

    @Test
    void filterTextAndMembersWrapTheMemberPicker() {
        // The text follows seq order (E01 before E03). E01, with filltypevalue1 50, gets the scope
        // suffix "all descendants, including itself". E03, with 10, shows only its code and name.
        assertEquals("E01 集团公司(所有下级_含自己),E03 华南子公司", JSON.parseObject(service.getDimensionFilterText(
                ofMap("selected", SELECTED, "displayType", "CODE_AND_NAME", "f7ShowType", "MULTI"))).getString("data"));
        // Ids follow array order instead: 104 for E03, then 102 for E01 and 103, which the
        // expectation takes from E01's scope; small numbers parse as Integer, hence the int list.
        JSONObject members = JSON.parseObject(service.getDimensionFilterMembers(ofMap("databaseId", 1, "dimensionId", 11,
                "selected", SELECTED, "f7ShowType", "MULTI", "lastUpdateVersion", "v3")));
        assertEquals(Arrays.asList(104, 102, 103), members.getJSONArray("data"));
        assertEquals("v3", members.getString("lastUpdateVersion"));
        // Leaving out f7ShowType yields the message MemberF7ServiceTest expects from the picker,
        // inside a 1002 error whose own full stop doubles the one that ends it.
        assertError(1002, "轻分析服务接口错误：请指定F7弹窗类型是单选或多选。。", service.getDimensionFilterText(ofMap("selected", SELECTED)));
        // Without dimensionId the data is an empty list rather than an error, whereas
        // MemberF7Service throws when that id is missing.
        assertEquals(Collections.emptyList(), JSON.parseObject(service.getDimensionFilterMembers(ofMap("databaseId", 1,
                "selected", SELECTED, "f7ShowType", "MULTI"))).getJSONArray("data"));
    }
}
