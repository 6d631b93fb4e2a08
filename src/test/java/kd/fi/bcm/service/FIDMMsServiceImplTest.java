/*
 * Exercises FIDMMsService.execute, one entry point that takes a map with "action" and "input"
 * (JSON text) and answers with a map holding success, message and data. The call helper builds
 * that map. data asserts success and returns the data, or a single key of it. message asserts
 * failure and returns the message text. The actions cover OLAP and extension queries, member
 * lookup and range expansion, permissions, templates, currencies, datasource columns and report
 * sections, run against fidm.json with user 1 current. Inputs use lenient JSON with unquoted keys
 * and single quotes, which the service parses.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.fi.bcm.ServiceFactoryImpl;

class FIDMMsServiceImplTest {

    private final FIDMMsService service = (FIDMMsService) ServiceFactoryImpl.getService("FIDMMsService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/fidm.json");
        // User 1 has limited grants; tests switch to user 2 to see the wider results.
        RequestContext.get().setCurrUserId(1);
    }

    private Map<String, Object> call(String action, String input) {
        Map<String, String> param = new HashMap<>();
        param.put("action", action);
        param.put("input", input);
        return service.execute(param);
    }

    /**
     * The cast is unchecked because data is a map for some actions and a list or text for others;
     * a null key returns the whole data.
     */
    @SuppressWarnings("unchecked")
    private Object data(String action, String input, String key) {
        Map<String, Object> reply = call(action, input);
        // The service's own message is passed as the assertion message, so a failing test shows
        // the reason the service gave.
        assertEquals(true, reply.get("success"), String.valueOf(reply.get("message")));
        return key == null ? reply.get("data") : ((Map<String, Object>) reply.get("data")).get(key);
    }

    private String message(String action, String input) {
        Map<String, Object> reply = call(action, input);
        assertEquals(false, reply.get("success"));
        return (String) reply.get("message");
    }

    @Test
    void envelopeAnswersMistakesWithMessages() {
        // A null map cannot be parsed, and an empty action is refused before any dispatch.
        assertEquals("参数不合法，无法解析。", service.execute(null).get("message"));
        assertEquals("参数执行操作不能为空。", message("", "{}"));
        assertEquals("操作编码为“NOPE”的微服务调用不支持，请检查。", message("NOPE", "{}"));
        // The mixed-case action name is recognized, since the message is a call failure rather
        // than "unsupported"; the failure comes from missing fields in the input.
        assertEquals("操作编码为“findMemberByNumber”的合并微服务调用失败，详情请查看日志。", message("findMemberByNumber", "{\"modelNum\":\"M1\"}"));
        // HANDLEECDC reports its failures with a message of its own instead of the generic one.
        assertEquals("调用组织过程币别查询接口失败，详情请查看日志。", message("HANDLEECDC", "{\"cubeNumber\":\"M1\"}"));
    }

    @Test
    void olapQuerySumsCellsBySelectedMembers() {
        // FMONEY is summed per combination of selected members, with each row keyed by the members
        // joined with "|"; top 2 keeps only the first two rows, E02|A11 at 105 and E02|A12 at 40.
        String input = "{cubecatalog:'M1',measures:['FMONEY'],selectField:['Entity','Account'],top:2,excludeNullData:true,"
                + "filters:[{p1:'Entity',p2:['E02','E03']}]}";
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data("OLAPQUERYDATA", input, "rows");
        assertEquals("[{\"key\":\"E02|A11\",\"FMONEY\":105},{\"key\":\"E02|A12\",\"FMONEY\":40}]", JSON.toJSONString(rows));
    }

    @Test
    void extendsQuerySumsRowsOfMappedOrgs() {
        // mulOrgNumMap makes the rows of E02 and E03 count under E01, and customFilter is nested
        // JSON text that drops rows whose remark is "c". The summed amount of 150 comes back as a
        // string.
        String input = "{showNumber:'CM001',extGroup:'G1',datamodel:'EXT1',needSum:true,multiOrg:true,mulOrgNumMap:{E01:['E02','E03']},"
                + "extselects:['amount'],dimselects:['Entity','Account'],dimFilter:{Entity:['E01']},"
                + "customFilter:'{\"property\":\"remark\",\"cp\":\"!=\",\"value\":\"c\"}'}";
        assertEquals("[{\"Entity\":\"E01\",\"Account\":\"A11\",\"amount\":\"150\"}]", JSON.toJSONString(data("EXTENDSQUERYDATA", input, "rows")));
    }

    @Test
    void membersAreFoundByNumberAndById() {
        // Lookup by number returns the member id, name and leaf flag.
        Map<String, Object> member = (Map<String, Object>) data("FINDMEMBERBYNUMBER", "{modelNum:'M1',dimNum:'Entity',number:'E02'}", null);
        assertEquals(Arrays.asList(103L, "华东", true), Arrays.asList(member.get("memberId"), member.get("name"), member.get("isLeaf")));
        member = (Map<String, Object>) data("FINDMEMBERBYID", "{modelId:1,entityNumber:'bcm_entitymembertree',memberId:104}", null);
        assertEquals(Arrays.asList("E03", 103L), Arrays.asList(member.get("number"), member.get("copyFromId")));
        // When an id is not found, the message names the id that was searched for.
        assertEquals("找不到9维度成员。", message("FINDMEMBERBYID", "{modelId:1,entityNumber:'bcm_entitymembertree',memberId:9}"));
        // The member reader returns the node as JSON text; an unknown number gives a null member,
        // not a failure.
        String node = (String) data("MEMBERREADERFINDMEMBERBYNUMBER", "{modelNum:'M1',dimNum:'Account',number:'A11'}", "member");
        assertEquals(202, JSON.parseObject(node).getIntValue("parentId"));
        assertNull(data("MEMBERREADERFINDMEMBERBYNUMBER", "{modelNum:'M1',dimNum:'Account',number:'X'}", "member"));
    }

    @Test
    void rangesExpandOverTheMemberTree() {
        // The placeholder takes the range name, so the same member A1 is expanded in three ways.
        String input = "{modelNum:'M1',dimNum:'Account',number:'A1',range:'%s'}";
        // IDescendants includes A1 itself, siblings-with-self adds A2, and code "110" leaves only
        // A1.
        assertEquals(new HashSet<>(Arrays.asList("A1", "A11", "A12")), data("BATCHGETMEMBERS", String.format(input, "IDescendants"), "result"));
        assertEquals(new HashSet<>(Arrays.asList("A1", "A2")), data("BATCHGETMEMBERS", String.format(input, "所有平级_含自己"), "result"));
        assertEquals(new HashSet<>(Arrays.asList("A1")), data("BATCHGETMEMBERS", String.format(input, "110"), "result"));
        assertEquals("找不到X维度成员。", message("BATCHGETMEMBERS", "{modelNum:'M1',dimNum:'Account',number:'X',range:'Self'}"));
    }

    @Test
    void rangesOfSeveralMembersKeepTheirInput() {
        // Each result row echoes the member id and range it came from (keys spelled exactly as the
        // service writes them); range 20 on 202 yields 203 and 204, and range 10 on 205 yields 205
        // itself.
        String input = "{modelId:1,entityName:'bcm_accountmembertree',members:[{id:202,range:20},{id:205,range:10}]}";
        assertEquals("[{\"id\":\"203\",\"name\":\"现金\",\"number\":\"A11\",\"inputMemberId\":\"202\",\"inputMemeberRange\":20},"
                + "{\"id\":\"204\",\"name\":\"存款\",\"number\":\"A12\",\"inputMemberId\":\"202\",\"inputMemeberRange\":20},"
                + "{\"id\":\"205\",\"name\":\"负债\",\"number\":\"A2\",\"inputMemberId\":\"205\",\"inputMemeberRange\":10}]",
                JSON.toJSONString(data("BATCHGETMEMBERSBYIDS", input, "result")));
        assertEquals("找不到7维度成员。", message("BATCHGETMEMBERSBYIDS", "{modelId:1,entityName:'bcm_accountmembertree',members:[{id:7,range:10}]}"));
    }

    @Test
    void memberPermissionComesFromGrants() {
        // User 1 gets default permission 0 with grant lists keyed "1" and "2"; user 2 later gets
        // default permission 2.
        assertEquals("{\"defaultPerm\":0,\"1\":[202],\"2\":[]}", JSON.toJSONString(data("GETMEMBERPERM", "{modelId:1,dimId:12}", null)));
        String input = "{modelNum:'M1',dimNum:'Entity',members:['E02','E03']}";
        // One unknown member fails the whole call instead of being filtered out.
        assertEquals(new HashSet<>(Arrays.asList("E02")), data("FILTERHASPERMMEMBER", input, "result"));
        assertEquals("找不到E09维度成员。", message("FILTERHASPERMMEMBER", "{modelNum:'M1',dimNum:'Entity',members:['E09']}"));
        RequestContext.get().setCurrUserId(2);
        assertEquals(new HashSet<>(Arrays.asList("E02", "E03")), data("FILTERHASPERMMEMBER", input, "result"));
        assertEquals(2, data("GETMEMBERPERM", "{modelId:1,dimId:12}", "defaultPerm"));
    }

    @Test
    void templatesAreTheCommonOnesTheUserMayUse() {
        // Templates map id to name; user 1 may use only 401, while user 2 also gets 402.
        assertEquals("{401:\"资产负债表\"}", JSON.toJSONString(data("GETTEMPLATE", "{modelId:1}", "result")));
        RequestContext.get().setCurrUserId(2);
        assertEquals("{401:\"资产负债表\",402:\"利润表\"}", JSON.toJSONString(data("GETTEMPLATE", "{modelId:1}", "result")));
    }

    @Test
    void currenciesOfOrgsAndProcesses() {
        // With no processes listed and bpall true, each of IRpt and ADJ is paired with EC and DC,
        // giving four entries whose real currencies are USD and CNY.
        String input = "{cubeNumber:'M1',entitys:['E02'],currencys:['EC','DC'],processs:[],bpall:true}";
        List<Map<String, Object>> dtos = JSON.parseObject((String) data("HANDLEECDC", input, "result"), List.class);
        assertEquals(4, dtos.size());
        assertEquals(new HashSet<>(Arrays.asList("IRpt/EC/USD", "IRpt/DC/CNY", "ADJ/EC/USD", "ADJ/DC/CNY")), new HashSet<>(
                Arrays.asList(dtos.stream().map(d -> d.get("process") + "/" + d.get("currency") + "/" + d.get("realCurrency")).toArray())));
    }

    @Test
    void datasourceColumnsOnlyForFastReports() {
        // Type "1" returns the source's columns; leaving out the type is an error.
        assertEquals("[{\"number\":\"org\",\"name\":\"组织\",\"datatype\":\"text\"},{\"number\":\"amount\",\"name\":\"金额\",\"datatype\":\"amount\"}]",
                JSON.toJSONString(data("GETDATASOURCECOLUMNS", "{type:'1',number:'DS1'}", "data")));
        assertEquals("数据源类型有误。", message("GETDATASOURCECOLUMNS", "{number:'DS1'}"));
    }

    @Test
    void reportComponentGivesTheMembersOfItsSelectedCells() {
        // Each selected cell becomes its members joined with '#', with a trailing '#', in the
        // order of dimKeys; the copy to a list only matches if that set keeps insertion order.
        Map<String, Object> result = (Map<String, Object>) data("REPORTDIMRESULTQUERYDATA", "{componentId:801}", null);
        assertEquals(Arrays.asList("A11#P1#", "A11#P2#"), result.get("dimValues"));
        assertEquals(Arrays.asList("Account", "Period"), new ArrayList<>((Set<String>) result.get("dimKeys")));
        assertEquals("Entity", result.get("pageDim"));
    }

    @Test
    void selectionCrossingAFloatingAreaIsFound() {
        // Component 801 stays inside fixed cells, while 802 and 803 are both reported as touching
        // a floating area.
        assertEquals(false, data("REPORTSECTIONCHECKAREA", "{componentId:801}", "isFloat"));
        assertEquals(true, data("REPORTSECTIONCHECKAREA", "{componentId:802}", "isFloat"));
        assertEquals(true, data("REPORTSECTIONCHECKAREA", "{componentId:803}", "isFloat"));
    }

    @Test
    void templateAreasMergeTheDimensionsOfEveryArea() {
        // Row and column dimensions are merged across all areas of template 401 into sets of
        // dimension maps; extendsMap lists the fields of each extension model.
        Map<String, Object> result = (Map<String, Object>) data("GETAREABYTEMPLATEID", "{templateId:401}", "result");
        Map<String, Set<Object>> dims = (Map<String, Set<Object>>) result.get("dimensionMap");
        assertEquals(new HashSet<>(Arrays.asList("Account", "Process")), numbers(dims.get("row")));
        assertEquals(new HashSet<>(Arrays.asList("Period", "Currency")), numbers(dims.get("col")));
        assertEquals(new HashSet<>(Arrays.asList("Account", "amount")), ((Map<String, Object>) result.get("extendsMap")).get("EXT1"));
        assertEquals("IRpt", ((List<Map<String, Object>>) result.get("hideDim")).get(0).get("number"));
        assertEquals(2, ((Map<String, List<?>>) result.get("pageDim")).get("Entity").size());
    }

    /**
     * Reduces each dimension map to its number so that set equality ignores the other attributes.
     */
    private static Set<Object> numbers(Set<Object> dims) {
        return dims.stream().map(d -> ((Map<?, ?>) d).get("number")).collect(Collectors.toSet());
    }

    @Test
    void templateDataIsFlattenedToRecords() {
        // The placeholder appends optional keys, and dimMap is itself JSON text nested in the
        // input.
        String input = "{templateId:401,dimMap:\"{Period:'P1'}\",Entity:['E03']%s}";
        // Each cell becomes one flat record with all its dimension members and FMONEY, here three
        // cells for E03.
        assertEquals("[{\"Entity\":\"E03\",\"Process\":\"IRpt\",\"Period\":\"P1\",\"Account\":\"A11\",\"FMONEY\":11},"
                + "{\"Entity\":\"E03\",\"Process\":\"IRpt\",\"Period\":\"P2\",\"Account\":\"A11\",\"FMONEY\":12},"
                + "{\"Entity\":\"E03\",\"Process\":\"IRpt\",\"Period\":\"P1\",\"Account\":\"A12\",\"FMONEY\":21}]",
                JSON.toJSONString(data("GETTEMPLATEDATA", String.format(input, ""), "data")));
        // With extendNumber the records come from the extension model, and amount is a string.
        assertEquals("[{\"Entity\":\"E03\",\"Process\":\"IRpt\",\"Period\":\"P1\",\"Account\":\"A12\",\"amount\":\"30\"}]",
                JSON.toJSONString(data("GETTEMPLATEDATA", String.format(input, ",extendNumber:'EXT1'"), "data")));
        // An unknown template fails here with the generic message, whereas GETTEMPLATEDATANEW
        // below names the missing template.
        assertEquals("操作编码为“GETTEMPLATEDATA”的合并微服务调用失败，详情请查看日志。", message("GETTEMPLATEDATA", "{templateId:499,dimMap:'{}'}"));
    }

    @Test
    void templateDataNewAnswersMissingTemplateOrModel() {
        List<Map<String, Object>> data = (List<Map<String, Object>>) data("GETTEMPLATEDATANEW", "{templateId:401,dimMap:{Entity:'E03',Period:'P1'}}", "data");
        List<Map<String, Object>> areas = (List<Map<String, Object>>) data.get(0).get("areas");
        // Each row starts with "number|name" followed by one value per column, and null marks a
        // missing cell.
        assertEquals("[[\"A11|现金\",11,12],[\"A12|存款\",21,null]]", JSON.toJSONString(areas.get(0).get("rows"), SerializerFeature.WriteMapNullValue));
        assertEquals("未获取到模板信息。", message("GETTEMPLATEDATANEW", "{templateId:499,dimMap:{}}"));
        // Template 405 exists but has no model.
        assertEquals("未获取到体系信息。", message("GETTEMPLATEDATANEW", "{templateId:405,dimMap:{}}"));
    }

    @Test
    void reportSectionsAreReadFromTheTemplate() {
        Map<String, Object> cells = (Map<String, Object>) data("GETEXCELDATABYREPORTSECTION", "{templateId:401,dimMap:{Entity:'E03'}}", "data");
        // Cells are keyed by spreadsheet address; WriteMapNullValue is needed because without it
        // fastjson drops keys with null values, and the empty C3 would vanish.
        assertEquals("{\"B2\":11,\"C2\":12,\"B3\":21,\"C3\":null}", JSON.toJSONString(cells, SerializerFeature.WriteMapNullValue));
        // In the template itself each address maps to the member key of its cell, such as A12#P2#
        // for C3.
        assertEquals("A12#P2#", ((Map<String, Object>) data("GETTEMPLATEEXCELBYREPORTSECTION", "{templateId:401}", "cells")).get("C3"));
        assertEquals("未获取到模板信息。", message("GETTEMPLATEEXCELBYREPORTSECTION", "{templateId:3}"));
    }
}
