/*
 * Creates and reloads rows of bcm_adjustoperrecord that track one batch adjustment operation.
 * createAdjustOperRecord saves the row at once with status "running", the planned item count, and
 * the current user and time, so a record exists before any work starts. getAdjLogFromCache reloads
 * a row by id.
 */
package kd.fi.bcm.business.adjust.operation;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;

/**
 * The operation records of adjustment operations, rows of bcm_adjustoperrecord.
 */
public class AdjustOperationThreadHelper {

    public static final String RECORD = "bcm_adjustoperrecord";

    public static DynamicObject createAdjustOperRecord(AdjustOperTypeEnum type, Long modelId, Long sceneId, Long yearId, Long periodId, int count) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD);
        record.set("opertype", type.getValue());
        record.set("model", modelId);
        record.set("scenario", sceneId);
        record.set("year", yearId);
        record.set("period", periodId);
        // count is the number of items planned. For example, the continuation task passes the
        // number of source bills it found.
        record.set("count", count);
        record.set("status", "running");
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    public static DynamicObject getAdjLogFromCache(long recordId) {
        return BusinessDataServiceHelper.loadSingle(recordId, RECORD);
    }
}
