/*
 * Gets print URLs by loading a print implementation class by name at run time and calling its
 * getPrintUrls(Map) through reflection, returning the map it gives back. Any Throwable, including
 * a missing class or method, is caught and logged, and is reported as a "msg_0" entry in the
 * returned map rather than thrown.
 */
package kd.fi.bcm.service;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.ReflectionUtils;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

public class ReportPrintMsServiceImpl implements ReportPrintMsService {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, ReportPrintMsServiceImpl.class);

    private static final String reflectionReportPrintMsServiceImplPath = "kd.fi.bcm.formplugin.api.ReflectionReportPrintMsServiceImpl";

    @Override
    public Map<String, String> getPrintUrls(Map<String, Object> reportParamObject) {
        Map<String, String> printUrls = Maps.newHashMap();
        try {
            Class<?> printServiceClass = Class.forName(reflectionReportPrintMsServiceImplPath);
            // newInstance needs an accessible no-argument constructor on the loaded class.
            Object printService = printServiceClass.newInstance();
            Method getPrintUrls = ReflectionUtils.findMethod(printServiceClass, "getPrintUrls", new Class[] { Map.class });
            // The result is cast to Map<String, String> without a check.
            printUrls = (Map<String, String>) ReflectionUtils.invokeMethod(getPrintUrls, printService, new Object[] { reportParamObject });
        }
        catch (Throwable e) {
            String msg = String.format(ResManager.loadKDString("归档失败: %s。", "ReportPrintMsServiceImpl_0", "fi-bcm-mservice", new Object[0]), e.getMessage());
            // The assignment is the last step of the try, so on failure this map is still the
            // empty one created above, and the result holds only "msg_0".
            printUrls.put("msg_0", msg);
            logger.error("打印接口 --"+e);
        }
        return printUrls;
    }

}
