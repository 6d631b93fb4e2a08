/*
 * Checks whether a dimension has at least one enabled scheme.
 */
package kd.fi.bcm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DimensionUtils {

    /** True when the dimension has a view: an enabled scheme of it, as the sync services count views. */
    public static boolean isOpenDimView(long dimId) {
        // A scheme counts when it belongs to the dimension, is enabled, has node type "1" and is
        // not DefaultRateScheme; queryOne needs to find only one such id.
        QFilter filter = new QFilter("dimension", "=", dimId)
                .and("isenable", "=", true)
                .and("nodetype", "=", "1")
                .and("number", "!=", "DefaultRateScheme");
        return QueryServiceHelper.queryOne("bcm_cslscheme", "id", filter.toArray()) != null;
    }
}
