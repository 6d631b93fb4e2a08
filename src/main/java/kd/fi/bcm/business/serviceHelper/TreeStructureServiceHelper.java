/*
 * Resolves an org member of bcm_entitymembertree to the member its copyfrom column points to,
 * using one single-row query.
 */
package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeStructureServiceHelper {

    /** The org a shared org member is a copy of; the member itself when it is no copy. */
    public static long getEntityBaseMemberId(long entityMemberId) {
        DynamicObject member = QueryServiceHelper.queryOne("bcm_entitymembertree", "copyfrom",
                new QFilter("id", "=", entityMemberId).toArray());
        // A missing row or a copyfrom of 0 gives back the given id unchanged.
        return member == null || member.getLong("copyfrom") == 0 ? entityMemberId : member.getLong("copyfrom");
    }
}
