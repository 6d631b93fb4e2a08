/*
 * Reads a model parameter from bcm_configparam as an on/off switch. The cube-number overload first
 * finds the model id by number and then reuses the id overload.
 */
package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class ConfigServiceHelper {

    /** The model's parameter (bcm_configparam number, value) as a switch: "1" or true is on. */
    public static boolean getBoolParam(Long modelId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("bcm_configparam", "value",
                new QFilter("model", "=", modelId).and("number", "=", key).toArray());
        // A missing row gives false. Otherwise only "1" or "true" in any letter case count as on,
        // so "yes" or "0" are off.
        return param != null && ("1".equals(param.getString("value")) || "true".equalsIgnoreCase(param.getString("value")));
    }

    /** The parameter of the model whose cube has this number. */
    public static boolean getBoolParam(String cubeNumber, String key) {
        return getBoolParam(MemberReader.findModelIdByNum(cubeNumber), key);
    }
}
