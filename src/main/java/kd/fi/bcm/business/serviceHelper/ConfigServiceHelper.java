package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Model parameters, rows of bcm_configsetting {model, number, value}.
 */
public class ConfigServiceHelper {

    public static boolean getBoolParam(Long modelId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("bcm_configsetting", "value",
                new QFilter("model", "=", modelId).and("number", "=", key).toArray());
        return param != null && ("1".equals(param.getString("value")) || "true".equalsIgnoreCase(param.getString("value")));
    }
}
