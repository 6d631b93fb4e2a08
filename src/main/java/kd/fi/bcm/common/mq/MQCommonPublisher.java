/*
 * Publishes a batch data-integration message by saving it as a bcm_mqmessage row tagged with the
 * queue name epdm_di_batch.
 */
package kd.fi.bcm.common.mq;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stands in for the message queue: a published message is kept as a row of bcm_mqmessage
 * {queue, message}.
 */
public class MQCommonPublisher {

    public static void publishDIDataIntegrationBatEpdm(String message) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bcm_mqmessage");
        row.set("queue", "epdm_di_batch");
        row.set("message", message);
        // The row is saved at once on each call, and the message text is stored exactly as given.
        SaveServiceHelper.save(new DynamicObject[] {row});
    }
}
