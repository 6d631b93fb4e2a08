/*
 * Reads one merge progress row by id through QueryServiceHelper, fetching only the fields needed
 * to report its status.
 */
package kd.fi.bcm.business.allinone.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MergeProgressHelper {

    /** The merge progress record (bcm_mergeprogress) with its status and failure log; null when absent. */
    public static DynamicObject getMergeProgress(long progressId) {
        return QueryServiceHelper.queryOne("bcm_mergeprogress", "id,fstatus,failedlog", new QFilter("id", "=", progressId).toArray());
    }
}
