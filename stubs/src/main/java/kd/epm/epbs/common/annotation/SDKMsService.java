// Stand-in for the other application's module (epbs): marks a service published to the other application under an alias.
package kd.epm.epbs.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SDKMsService {

    String alias();
}
