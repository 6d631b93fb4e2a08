/*
 * Fetches report templates through a helper class that is looked up by name at run time, so this
 * code holds no compile-time reference to it. Each method creates a fresh helper instance and
 * invokes its getTemplates method, choosing the overload by parameter type: List for model
 * numbers, Map for model-to-org numbers. Any failure, from class loading to invocation, becomes a
 * KDBizException.
 */
package kd.fi.bcm.service;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.common.util.ThrowableHelper;

public class BIReportTemplateServiceImpl implements BIReportTemplateService {


    private final static String CLASS_PATH = "kd.fi.bcm.formplugin.intergration.bifetch.BIReportFetchMsServiceHelper";
    private final static String METHOD = "getTemplates";
    @Override
    public Map<String, Object> getTemplates(List<String> modelNumbers) {
        Map<String, Object> templates;
        try {
            // 通过反射调用表单插件模块中的取数帮助类
            Class<?> helperClass = Class.forName(CLASS_PATH);
            Object helper = helperClass.newInstance();
            Method method = helperClass.getMethod(METHOD, List.class);
            // An unchecked cast, so the returned shape depends entirely on what the helper
            // returns.
            templates = (Map<String, Object>) method.invoke(helper, modelNumbers);
        } catch (Exception e) {
            // The message is built by ThrowableHelper from the caught exception, with 30 passed as
            // its second argument.
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30));
        }
        return templates;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getOrgTemplates(Map<String, List<String>> modelOrgNumbers) {
        Map<String, Map<String, Map<String, String>>> templates;
        try {
            Class<?> helperClass = Class.forName(CLASS_PATH);
            Object helper = helperClass.newInstance();
            // Same method name as in getTemplates, but this call selects the Map overload.
            Method method = helperClass.getMethod(METHOD, Map.class);
            templates = (Map<String, Map<String, Map<String, String>>>) method.invoke(helper, modelOrgNumbers);
        } catch (Exception e) {
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30));
        }
        return templates;
    }

}
