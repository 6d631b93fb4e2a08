/*
 * Reads one model's bcm_hwparam row anew on every call and gives its type or scenario, or checks
 * that the scenario is set.
 */
package kd.fi.bcm.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.fel.common.StringUtils;

/**
 * A model's parameter settings (bcm_hwparam): the model type and the scenario that schemes built
 * automatically write into.
 */
public class HWModelParamUtil {

    /**
     * Every public method goes through this one query and gets null when the model has no row.
     */
    private static DynamicObject getParam(Long modelId) {
        return QueryServiceHelper.queryOne("bcm_hwparam", "type,scenario", new QFilter("model", "=", modelId).toArray());
    }

    /** The model type; null when the model has no settings. */
    public static String getModelType(Long modelId) {
        DynamicObject param = getParam(modelId);
        return param == null ? null : param.getString("type");
    }

    public static void checkHWModelParam(Long modelId) {
        DynamicObject param = getParam(modelId);
        // Throws a localized KDBizException when the model has no settings row or
        // StringUtils.isEmpty holds for its scenario; returning normally means the scenario was
        // set at that read.
        if (param == null || StringUtils.isEmpty(param.getString("scenario"))) {
            throw new KDBizException(ResManager.loadKDString("体系参数设置中未配置“情景”，请配置后重试。", "HWModelParamUtil_0", "fi-bcm-business"));
        }
    }

    public static String getScenario(Long modelId) {
        DynamicObject param = getParam(modelId);
        return param == null ? null : param.getString("scenario");
    }
}
