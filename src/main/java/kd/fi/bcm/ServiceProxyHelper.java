/*
 * Hides a service behind a JDK dynamic proxy over every interface it implements, forwarding each
 * call to the service and rethrowing the service's own exception.
 */
package kd.fi.bcm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.ClassUtils;

/**
 * Wraps a service in a JDK proxy over all its interfaces, so callers reach it only through them; a
 * service that implements no interface is handed on as it is.
 */
class ServiceProxyHelper {

    static Object proxyService(Object service) {
        Class<?>[] interfaces = ClassUtils.getAllInterfaces(service.getClass()).toArray(new Class<?>[0]);
        if (interfaces.length == 0) {
            return service;
        }
        return Proxy.newProxyInstance(service.getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the exception the service threw,
                // not InvocationTargetException.
                throw e.getCause();
            }
        });
    }
}
