/*
 * Tests MemberF7Service against f7.json. It covers opening the single and multi pickers, turning a
 * selection into display text and expanding a selection into member ids, and it reads range scopes
 * through AnalyticsDimMemService. Unlike AnalysisService, this service returns plain maps, strings
 * and id lists. It reports bad input by throwing KDBizException, so the tests assert on the thrown
 * message. The store is reloaded before each test, and no current user is set.
 */
package kd.fi.bcm.service.member;

import static kd.fi.bcm.common.util.MapInitHelper.ofMap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.formplugin.analytics.service.AnalyticsDimMemService;

class MemberF7ServiceTest {

    /**
     * As in AnalysisServiceTest, seq 2 comes before seq 1 in the array, here with ids 106 and 104.
     */
    private static final String SELECTED = "[{\"seq\":2,\"mid1\":106,\"mnum1\":\"E03\",\"mname1\":\"华南子公司\",\"filltypevalue1\":\"10\"},"
            + "{\"seq\":1,\"mid1\":104,\"mnum1\":\"E01\",\"mname1\":\"集团公司\",\"filltypevalue1\":\"50\"}]";

    private final MemberF7Service service = (MemberF7Service) ServiceFactoryImpl.getService("MemberF7Service");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/f7.json");
    }

    @Test
    void singlePickerOpensTheDimensionTree() {
        // databaseId names the model here and modelId does on the next call, so both keys are
        // accepted; the result describes the form to open as formId plus customParams.
        Map<String, Object> form = service.openSingleF7(ofMap("databaseId", 1, "dimensionId", 14));
        Map<?, ?> custom = (Map<?, ?>) form.get("customParams");
        assertEquals("bcm_singlemember_root", form.get("formId"));
        assertEquals(Arrays.asList("Period", 4, "bcm_periodmembertree"),
                Arrays.asList(custom.get("f7Name"), custom.get("f7Value"), custom.get("entity")));
        // Dimension 17 opens bcm_ltreerlist instead of bcm_singlemember_root, so the form depends
        // on the dimension.
        assertEquals("bcm_ltreerlist", service.openSingleF7(ofMap("modelId", 1, "dimensionId", 17)).get("formId"));
    }

    @Test
    void multiPickerCarriesTheSortedSelectionAndTheSchemeOfTheFirstMember() {
        Map<String, Object> form = service.openMultiF7(ofMap("modelId", 1, "dimensionId", 11, "selected", SELECTED));
        Map<?, ?> custom = (Map<?, ?>) form.get("customParams");
        assertEquals("组织 - 成员选择", form.get("caption"));
        // cslscheme comes back as a Long and dimension as a string; the test name says the scheme
        // belongs to the first member of the sorted selection, here E01.
        assertEquals(31L, custom.get("cslscheme"));
        assertEquals("1", custom.get("dimension"));
        // The selection under the key Entity is JSON text sorted by seq, giving 104 (seq 1) before
        // 106 (seq 2).
        assertEquals(Arrays.asList("104", "106"), JSON.parseArray(custom.get("Entity").toString()).stream()
                .map(item -> ((Map<?, ?>) item).get("id")).collect(Collectors.toList()));
    }

    @Test
    void pickersNeedTheModelAndTheDimension() {
        // A missing model id and a missing dimension id each throw KDBizException with a message
        // saying the parameter is empty or does not exist.
        assertEquals("体系id参数为空或不存在。", assertThrows(KDBizException.class,
                () -> service.openSingleF7(ofMap("dimensionId", 11))).getMessage());
        assertEquals("维度id参数为空或不存在。", assertThrows(KDBizException.class,
                () -> service.getDimensionFilterMembers(ofMap("modelId", 1, "f7ShowType", "MULTI"))).getMessage());
    }

    @Test
    void filterTextShowsCodesNamesAndScopes() {
        // f7ShowType is matched regardless of case (multi here, MULTI elsewhere); the text is in
        // seq order, with E01's scope suffix.
        assertEquals("E01 集团公司(所有下级_含自己),E03 华南子公司", service.getDimensionFilterText(
                ofMap("selected", SELECTED, "displayType", "CODE_AND_NAME", "f7ShowType", "multi")));
        // With isScope false the selection is a single object whose name is a language map, and
        // the NAME display type shows just that name.
        assertEquals("集团公司", service.getDimensionFilterText(ofMap("selected",
                "{\"number\":\"E01\",\"name\":{\"zh_CN\":\"集团公司\"}}", "displayType", "NAME", "isScope", false)));
        // TREE is neither single nor multi and is rejected, even with an empty selection.
        assertEquals("请指定F7弹窗类型是单选或多选。", assertThrows(KDBizException.class,
                () -> service.getDimensionFilterText(ofMap("selected", "{}", "f7ShowType", "TREE"))).getMessage());
    }

    @Test
    void filterMembersExpandTheScopes() {
        // Ids come back as Longs in array order: 106 for E03, then 104 and 105 for E01 with its
        // scope expanded.
        assertEquals(Arrays.asList(106L, 104L, 105L), service.getDimensionFilterMembers(
                ofMap("databaseId", 1, "dimensionId", 11, "selected", SELECTED, "f7ShowType", "MULTI")));
        // With isScope false, a single {"id":603} selection gives just that id, with no expansion.
        assertEquals(Arrays.asList(603L), service.getDimensionFilterMembers(
                ofMap("modelId", 1, "dimensionId", 17, "selected", "{\"id\":603}", "isScope", false)));
    }

    @Test
    void rangeScopesCoverChildrenSiblingsLeavesAndPropertyValues() {
        // The range string holds comma-separated id;code entries, one of them flagged isProp; the
        // whole string yields P1, P2, Product and P11, each once.
        List<IDNumberTreeNode> nodes = AnalyticsDimMemService.getDimInfoFromDB("rowdimid", 1, null, true,
                "601;20,602;60,601;110,601;90,901;10;isProp", "Product");
        assertEquals(Arrays.asList("P1", "P2", "Product", "P11"),
                nodes.stream().map(IDNumberTreeNode::getNumber).collect(Collectors.toList()));
        // The isProp entry alone yields P1 and P2, so Product and P11 in the first call come from
        // the other entries.
        assertEquals(Arrays.asList("P1", "P2"), AnalyticsDimMemService.getDimInfoFromDB("rowdimid", 1, null, true,
                "901;10;isProp", "Product").stream().map(IDNumberTreeNode::getNumber).collect(Collectors.toList()));
    }

    @Test
    void memberNameFollowsTheCurrentLanguage() {
        // From a map of language values the GLang entry is returned, not en_US; a plain string
        // comes back unchanged.
        assertEquals("集团", service.getMemberName(ofMap("en_US", "Group", "GLang", "集团")));
        assertEquals("集团", service.getMemberName("集团"));
    }
}
