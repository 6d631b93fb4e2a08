/*
 * Exercises the account, entity and member-query services against member data loaded into the
 * in-memory entity store before each test. Create and update calls take a model number and a JSON
 * array of members and answer a map holding either success or errorMsg. The tests then read the
 * stored rows back to check the tree fields the service derives: parent, level, longnumber and
 * isleaf. Query calls take a JSON string and answer JSON or a set of ids, throwing KDBizException
 * when a required key is missing.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class MemberMsServicesTest {

    /**
     * JUnit builds a new instance for every test method, so these lookups run once per test; each
     * is cast to the interface the test calls.
     */
    private final AccountMemberMsService accounts = (AccountMemberMsService) ServiceFactoryImpl.getService("AccountMemberMsService");
    private final EntityMemberMsService entities = (EntityMemberMsService) ServiceFactoryImpl.getService("EntityMemberMsService");
    private final MemberQueryMsService query = (MemberQueryMsService) ServiceFactoryImpl.getService("MemberQueryMsService");

    @BeforeEach
    void loadData() {
        // Reloading before every test discards rows written earlier, so checks such as the absent
        // member 1003 hold whatever order the tests run in.
        EntityStore.load("src/test/resources/members.json");
        // A create call can switch the current user to its applicant, as the first test shows, so
        // the user is set back to 1 each time.
        RequestContext.get().setCurrUserId(1);
    }

    /**
     * Scans the rows of one entity for the first whose number matches and returns null when none
     * does; the tests use null to show that a row was never written.
     */
    private static Map<String, Object> member(String entity, String number) {
        return EntityStore.rows(entity).stream().filter(r -> number.equals(r.get("number"))).findFirst().orElse(null);
    }

    /**
     * Builds one account object under the parent Account with fixed direction and type. The more
     * argument is spliced in before the closing brace, so it must be empty or start with a comma;
     * for number 1003 and an empty more, the name becomes n1003.
     */
    private static String account(String number, String more) {
        return "{\"number\":\"" + number + "\",\"name\":\"n" + number + "\",\"parentNum\":\"Account\",\"drcrdirect\":\"1\",\"accounttype\":\"1\"" + more + "}";
    }

    @Test
    void createsAccountsUnderTheirParentsAsTheApplicant() {
        String child = "{\"number\":\"100201\",\"name\":\"工行\",\"parentNum\":\"1002\",\"drcrdirect\":\"1\",\"accounttype\":\"1\"}";
        // The parent 1002 and its child 100201 arrive in one batch, so the child's parentNum must
        // resolve to a member created by this same call.
        Map<String, Object> result = accounts.batchCreateAccount("M1",
                "[" + account("1002", ",\"applicantId\":2,\"properties\":{\"property1\":\"现金类\"}") + "," + child + "]");
        assertEquals(Collections.singletonMap("success", true), result);
        // The applicantId of the first element replaces the current user in the request context.
        assertEquals(2L, RequestContext.get().getCurrUserId());
        Map<String, Object> parent = member("bcm_accountmembertree", "1002");
        Map<String, Object> leaf = member("bcm_accountmembertree", "100201");
        // Parent id 201 comes from the loaded data. Level 2 is one below it, the longnumber joins
        // the parent's number and its own with '!', and isleaf is false now that 100201 sits under
        // it. property1 is copied out of the nested properties object.
        assertEquals("[201, 2, Account!1002, false, 现金类]", String.valueOf(Arrays.asList(
                parent.get("parent"), parent.get("level"), parent.get("longnumber"), parent.get("isleaf"), parent.get("property1"))));
        // The child's parent is the id just given to 1002; its level 3 and its longnumber
        // extending Account!1002 show that the derived fields chain through a member written in
        // the same batch.
        assertEquals(Arrays.asList(parent.get("id"), 3, "Account!1002!100201", true), Arrays.asList(
                leaf.get("parent"), leaf.get("level"), leaf.get("longnumber"), leaf.get("isleaf")));
    }

    @Test
    void accountFieldsAreCheckedBeforeAnythingIsWritten() {
        // The second element has no drcrdirect, so the batch fails with that element's number in
        // brackets, even though the valid 1003 comes before it.
        assertEquals("[1004]借贷方向drcrdirect不能为空。", accounts.batchCreateAccount("M1",
                "[" + account("1003", "") + ",{\"number\":\"1004\",\"name\":\"x\",\"parentNum\":\"Account\"}]").get("errorMsg"));
        assertEquals("[1003]自定义属性列名[property1]的值不能为空。",
                accounts.batchCreateAccount("M1", "[" + account("1003", ",\"properties\":{\"property1\":\"\"}") + "]").get("errorMsg"));
        // Replacing Account with 9999 points parentNum at a number no member has.
        assertEquals("[1003]上级编码9999不存在。",
                accounts.batchCreateAccount("M1", "[" + account("1003", "").replace("Account", "9999") + "]").get("errorMsg"));
        assertEquals("[1001]编码已存在。", accounts.batchCreateAccount("M1", "[" + account("1001", "") + "]").get("errorMsg"));
        // None of the failed batches leaves 1003 behind, so every element is validated before any
        // row is written.
        assertNull(member("bcm_accountmembertree", "1003"));
    }

    @Test
    void accountViewIsRequiredWhenTheDimensionHasViews() {
        // Model M2 has account views, so schemeNum becomes mandatory there; the second call
        // supplies AV1 and the stored cslscheme 35 is the id that number resolves to.
        assertEquals("当前体系开启了科目视图，视图编码schemeNum不能为空。",
                accounts.batchCreateAccount("M2", "[" + account("1003", "") + "]").get("errorMsg"));
        assertEquals(true, accounts.batchCreateAccount("M2", "[" + account("1003", ",\"schemeNum\":\"AV1\"") + "]").get("success"));
        assertEquals(35L, member("bcm_accountmembertree", "1003").get("cslscheme"));
    }

    @Test
    void applicantModelAndPermissionAreChecked() {
        // An unknown applicant, a blank model, an unknown model and a user without use of the
        // model are each refused; the model messages are the same for create and update.
        assertEquals("传入的用户ID9不存在。", accounts.batchCreateAccount("M1", "[{\"applicantId\":9}]").get("errorMsg"));
        assertEquals("modelNum is required.", entities.batchCreateEntity("", "[{}]").get("errorMsg"));
        assertEquals("modelNum is not exists.", entities.batchUpdateEntity("M9", "[{}]").get("errorMsg"));
        assertEquals("用户无当前体系使用权限。", accounts.batchCreateAccount("M1", "[{\"applicantId\":3}]").get("errorMsg"));
    }

    @Test
    void createsEntitiesAndAsksTheOtherApplicationToSync() {
        Map<String, Object> result = entities.batchCreateEntity("M1",
                "[{\"schemeNum\":\"S1\",\"number\":\"E03\",\"name\":\"华南子公司\",\"parentNum\":\"E01\",\"currency\":\"HKD\"}]");
        assertEquals(true, result.get("success"));
        Map<String, Object> created = member("bcm_entitymembertree", "E03");
        // Parent 102 is E01 and level 3 follows from it. Scheme S1 and currency HKD are stored as
        // the ids 31 and 405.
        assertEquals("[102, 3, Entity!E01!E03, 31, 405]", String.valueOf(Arrays.asList(created.get("parent"),
                created.get("level"), created.get("longnumber"), created.get("cslscheme"), created.get("currency"))));
        // After the write, one call to MemberSyncService.syncMembers is recorded in host_dispatch;
        // only the start of its params list is checked.
        Map<String, Object> call = EntityStore.rows("host_dispatch").get(0);
        assertEquals("MemberSyncService.syncMembers", call.get("service") + "." + call.get("method"));
        assertTrue(call.get("params").toString().startsWith("[1,"));
    }

    @Test
    void updatesEntitiesFoundByNumber() {
        // Update finds E02 by number and changes only the given name, so its currency stays 404.
        assertEquals(true, entities.batchUpdateEntity("M1", "[{\"schemeNum\":\"S1\",\"number\":\"E02\",\"name\":\"华东公司\"}]").get("success"));
        assertEquals(Arrays.asList("华东公司", 404), Arrays.asList(
                member("bcm_entitymembertree", "E02").get("name"), member("bcm_entitymembertree", "E02").get("currency")));
        // An unknown member number and an unknown currency code are each reported with the member
        // number in brackets.
        assertEquals("[E99]成员不存在。", entities.batchUpdateEntity("M1", "[{\"number\":\"E99\",\"name\":\"x\"}]").get("errorMsg"));
        assertEquals("[E02]币种XXX不存在。", entities.batchUpdateEntity("M1", "[{\"number\":\"E02\",\"currency\":\"XXX\"}]").get("errorMsg"));
    }

    @Test
    void memberTreeShowsTheGrantedMembersWithTheirParents() {
        String param = "{\"modelNum\":\"M1\",\"dimNum\":\"Entity\",\"schemeNum\":\"S1\"";
        // Without a userId all four members come back.
        assertEquals(4, JSON.parseObject(query.queryMemberTree(param + "}")).size());
        // With user 2 only the granted members and their parents remain, keyed by id in the order
        // 101, 102, 103, where 103 points at parent 102.
        JSONObject tree = JSON.parseObject(query.queryMemberTree(param + ",\"userId\":2}"));
        assertEquals(Arrays.asList("101", "102", "103"), Arrays.asList(tree.keySet().toArray()));
        assertEquals(102L, tree.getJSONObject("103").getLongValue("parentId"));
        assertEquals("schemeNum is required.", assertThrows(KDBizException.class,
                () -> query.queryMemberTree("{\"modelNum\":\"M1\",\"dimNum\":\"Entity\"}")).getMessage());
    }

    @Test
    void queryMembersGivesTheGrantedIdsAndNullForAnAdministrator() {
        // Without a userId the answer is null rather than a set, which the test name reads as no
        // restriction for an administrator; user 2 is granted only account 202.
        assertNull(query.queryMembers("{\"modelNum\":\"M1\",\"dimNum\":\"Account\"}"));
        assertEquals(Collections.singleton(202L), query.queryMembers("{\"userId\":2,\"modelNum\":\"M1\",\"dimNum\":\"Account\"}"));
        assertEquals("dimNum is required.", assertThrows(KDBizException.class,
                () -> query.queryMembers("{\"modelNum\":\"M1\"}")).getMessage());
    }

    @Test
    void userMemoryNamesTheSavedSelection() {
        // The saved selection of user 1 comes back as member numbers, not ids. User 0 also yields
        // M1, while user 2 has M2 of its own.
        JSONObject memory = JSON.parseObject(query.queryUserMemory(1));
        assertEquals(Arrays.asList("M1", "MRpt", "FY2026", "E01", "CNY", "M_M03", "S1"), Arrays.asList(memory.get("modelNum"),
                memory.get("sceneNum"), memory.get("yearNum"), memory.get("orgNum"), memory.get("currencyNum"),
                memory.get("periodNum"), memory.get("cslschemeNum")));
        assertEquals("M2", JSON.parseObject(query.queryUserMemory(2)).get("modelNum"));
        assertEquals("M1", JSON.parseObject(query.queryUserMemory(0)).get("modelNum"));
    }
}
