package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConfigServiceHelper {

    /** The model's parameter (bcm_configparam number, value) as a switch: "1" or true is on. */
    public static boolean getBoolParam(Long modelId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("bcm_configparam", "value",
                new QFilter("model", "=", modelId).and("number", "=", key).toArray());
        return param != null && ("1".equals(param.getString("value")) || "true".equalsIgnoreCase(param.getString("value")));
    }
}
