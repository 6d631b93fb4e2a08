/*
 * Checks lookup by key: a registered key yields a dynamic proxy implementing the service
 * interface, with the service map naming the implementation class, and an unknown key throws a
 * RuntimeException whose message is built from the key.
 */
package kd.fi.bcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import kd.epm.epbs.mservice.IEpmModelService;

class ServiceFactoryImplTest {

    @Test
    void registeredKeyGivesTheServiceBehindItsInterfaces() {
        Object service = ServiceFactoryImpl.getService("EpmModelService");
        assertTrue(Proxy.isProxyClass(service.getClass()));
        assertTrue(service instanceof IEpmModelService);
        assertEquals("kd.fi.bcm.service.BcmModelService", ServiceFactoryImpl.getServiceMap().get("EpmModelService"));
    }

    @Test
    void unknownKeyIsReported() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactoryImpl.getService("NoSuchService"));
        // The message is the key followed by a fixed suffix.
        assertEquals("NoSuchService对应的服务实现未找到。", e.getMessage());
    }
}
