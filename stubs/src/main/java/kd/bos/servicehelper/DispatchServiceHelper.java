// Stand-in for the host platform: calls a service of an application. This project's services
// (fi/bcm) are called through ServiceFactoryImpl; a call to another application is recorded in
// the store (entity host_dispatch) and answers null.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.EntityStore;
import kd.fi.bcm.ServiceFactoryImpl;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if (!"fi".equals(cloudId) || !"bcm".equals(appId)) {
            Map<String, Object> call = new JSONObject(true);
            call.put("id", EntityStore.nextId());
            call.put("cloud", cloudId);
            call.put("app", appId);
            call.put("service", serviceName);
            call.put("method", methodName);
            call.put("params", JSON.toJSONString(params));
            EntityStore.rows("host_dispatch").add(call);
            return null;
        }
        Object service = ServiceFactoryImpl.getService(serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(serviceName + " has no method " + methodName + " for these arguments");
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] == null ? types[i].isPrimitive() : !ClassUtils.isAssignable(params[i].getClass(), types[i])) {
                return false;
            }
        }
        return true;
    }
}
