/*
 * Names the source products treated as data integration. The returned list is fixed-size, so
 * callers cannot add or remove entries.
 */
package kd.fi.bcm.business.integrationnew.bcmdimmap;

import java.util.Arrays;
import java.util.Collection;

public class SchemeUtil {

    private static final Collection<String> DI_PRODUCTS = Arrays.asList("DI", "DIBD");

    /** The numbers of the data-integration source products. */
    public static Collection<String> getDIProduct() {
        return DI_PRODUCTS;
    }
}
