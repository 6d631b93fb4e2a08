/*
 * Tests the reference-property member service: a paged member query keyed by model show number and
 * property number, and a summary of a model's dimensions. Each refuses bad input with a
 * KDBizException naming the missing or unknown value. It reads the same adjustchk.json as the
 * check tests.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import host.EntityStore;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class BcmRefPropertyMemberServiceTest {

    private final BcmRefPropertyMemberService service = (BcmRefPropertyMemberService) ServiceFactoryImpl.getService("BcmRefPropertyMemberService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/adjustchk.json");
    }

    private static Map<String, Object> param(String model, String property) {
        Map<String, Object> param = new HashMap<>();
        param.put("modelSNumber", model);
        param.put("refPropertyNumber", property);
        return param;
    }

    @Test
    void queryRefPropertyMembersGivesOnePage() {
        Map<String, Object> param = param("SM1", "Region");
        // limit arrives as a string and pageIndex as a number; pages count from 1, so page 2 of
        // size 2 over three members holds only the third.
        param.put("limit", "2");
        param.put("pageIndex", 2);
        Map<String, Object> page = service.queryRefPropertyMembers(param);
        assertEquals(3, page.get("total"));
        // MapSortField sorts keys so the JSON text does not depend on map order.
        assertEquals("[{\"name\":\"上海\",\"number\":\"SH\",\"parent\":\"East\"}]", JSON.toJSONString(page.get("rows"), SerializerFeature.MapSortField));
    }

    @Test
    void queryRefPropertyMembersNamesTheMistake() {
        // Null and empty arguments are refused by name before any lookup; an unknown model or
        // property is refused after it.
        assertEquals("modelSNumber is required.", assertThrows(KDBizException.class,
                () -> service.queryRefPropertyMembers(param(null, "Region"))).getMessage());
        assertEquals("refPropertyNumber is required.", assertThrows(KDBizException.class,
                () -> service.queryRefPropertyMembers(param("SM1", ""))).getMessage());
        assertEquals("model not found by showNumber: XX", assertThrows(KDBizException.class,
                () -> service.queryRefPropertyMembers(param("XX", "Region"))).getMessage());
        assertEquals("refProperty not found: Nope", assertThrows(KDBizException.class,
                () -> service.queryRefPropertyMembers(param("SM1", "Nope"))).getMessage());
    }

    @Test
    void querySystemsAbstractSumsUpTheModel() {
        // The result is converted to JSON to walk it; everything sits under the system key.
        JSONObject system = ((JSONObject) JSON.toJSON(service.querySystemsAbstract("SM1"))).getJSONObject("system");
        assertEquals("M1", system.getString("number"));
        List<Object> dims = system.getJSONArray("dimensions");
        assertEquals(3, dims.size());
        // First of three dimensions: structural lists its views and a count of first-level
        // members, and associations lists uda Region.
        JSONObject entity = (JSONObject) dims.get(0);
        assertEquals("[{\"name\":\"法人架构\",\"number\":\"S1\"}]", JSON.toJSONString(entity.getJSONObject("structural").get("views"), SerializerFeature.MapSortField));
        assertEquals(1, entity.getJSONObject("structural").getJSONObject("first_level_members").getIntValue("total"));
        assertEquals("Region", entity.getJSONObject("associations").getJSONArray("uda").getJSONObject(0).getString("number"));
        // Model-level uda entries name their dimension; entry 1 belongs to Account with one
        // structural member.
        JSONObject uda = system.getJSONArray("uda").getJSONObject(1);
        assertEquals("Account", uda.getString("dimension"));
        assertEquals(1, uda.getJSONObject("structural").getIntValue("total"));
        assertEquals("model not found by showNumber: XX", assertThrows(KDBizException.class,
                () -> service.querySystemsAbstract("XX")).getMessage());
    }
}
