/*
 * Runs integration calls and logs them. execute handles a parameter map: for the consolidation
 * adapter it queries cube cells of the named model, limited to the members given per dimension,
 * and every other adapter gets back a copy of its call marked successful. writeLog saves any
 * parameter map as one bcm_integrationlog row.
 */
package kd.fi.bcm.business.integration;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.CubeStore;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.integration.AdapterEnum;

public class IntegrationServiceHelper {

    /**
     * Stand-in for the integration adapters, which exchange data with outside ERP systems; no
     * outside system is reached. The consolidation adapter (IERP2EASCSL) answers with the cube
     * cells of the model (number under "model") in the members the map gives under dimension
     * numbers; any other adapter answers with the call it was given, marked as done.
     */
    public static Object execute(Map<String, Object> param) {
        // The adapter value is compared by identity, which works because it is an enum constant.
        if (param.get("adapter") != AdapterEnum.IERP2EASCSL) {
            // The caller's map is copied, and a "success" key it already holds is overwritten with
            // true.
            Map<String, Object> result = new LinkedHashMap<>(param);
            result.put("success", true);
            return result;
        }
        String model = (String) param.get("model");
        Map<String, Collection<String>> scope = new HashMap<>();
        // Only the model's own dimension numbers are read from the map, and other keys are
        // ignored.
        for (String dim : MemberReader.getDimDyoByModelId(MemberReader.findModelIdByNum(model)).keySet()) {
            Object members = param.get(dim);
            // Example: Entity ["A", "B"] restricts to both orgs, and Year "2024" becomes a
            // one-member list. A dimension with no entry puts no restriction in scope.
            if (members instanceof Collection) {
                scope.put(dim, ((Collection<?>) members).stream().map(String::valueOf).collect(Collectors.toList()));
            } else if (members != null) {
                scope.put(dim, Collections.singletonList(members.toString()));
            }
        }
        List<Map<String, Object>> cells = CubeStore.query(model, scope);
        // Each cell is copied into a new map before it is returned.
        return cells.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    /** Writes the map as a row of the integration log, with the user and time. */
    public static void writeLog(Map<String, Object> param) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bcm_integrationlog");
        // Every parameter key becomes a property of the log row.
        param.forEach(log::set);
        // Creator and creation time are set after the parameters, so they override any such keys
        // passed in.
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
