// Stand-in for the other application's module (epbs): reads a preset parameter of a model (0 = global).
package kd.epm.epbs.business.paramsetting;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParamSettingServiceHelper {

    /** The whole-number value of the parameter numbered key; null when it is not set. */
    public static Long getInt(long modelId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("epbs_preset_param", "entryentity.params",
                new QFilter("number", "=", key).and("entryentity.model", "=", modelId).toArray());
        String value = param == null ? null : param.getString("entryentity.params");
        return value == null || value.trim().isEmpty() ? null : Long.valueOf(value.trim());
    }
}
