/*
 * Both entry points persist rows and return the key of the first saved row. The four-argument
 * submitTask2 forwards to the three-argument form. An IntegrateEntity must have its model set
 * before submitTask2, because the model's id is read without a null check. Scenario, year, period
 * and currency may be unset, and are then stored as null.
 */
package kd.fi.bcm.business.integrationnew.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.integration.CollectStatusEnum;

/**
 * Stand-in for the integration task dispatcher, a queue that runs scheme executions in the
 * background: a submitted execution is recorded as a task row (bcm_integratetask) holding its
 * parameters; nothing runs. A submitted run (either submitTask2) is recorded as a run row
 * (bcm_schedulelog, with the currencies of its rate schemes) and, for each of its org and scheme
 * pairs, an execution log row in status ready tied to the run's mark (bcm_schedule_statuslog).
 */
public class IntegrateDispatcher2 {

    public static Object submitTaskByExecute(Map<String, Object> param) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("bcm_integratetask");
        // The whole parameter map is kept as one JSON string, so its values must be serializable
        // by fastjson.
        task.set("param", JSON.toJSONString(param));
        task.set("creator", RequestContext.get().getCurrUserId());
        task.set("status", "submitted");
        Map<String, Object> result = new LinkedHashMap<>();
        // taskId is the first element of the save result. The status returned is fixed, not read
        // back from the row.
        result.put("taskId", SaveServiceHelper.save(new DynamicObject[] {task})[0]);
        result.put("status", "submitted");
        return result;
    }

    public static Object submitTask2(IntegrateEntity entity, boolean isAsync, boolean isMsCall, Object callback) {
        return submitTask2(entity, isAsync, callback);
    }

    /** Gives the run's mark. */
    public static Object submitTask2(IntegrateEntity entity, boolean flag, Object param) {
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("bcm_schedulelog");
        run.set("model", entity.getModel().p1);
        run.set("param", JSON.toJSONString(entity.getCustomParams()));
        // Only the currency numbers (p2) are stored, joined by commas; an empty rate list stores
        // an empty string.
        run.set("ratecurrencies", entity.getCurrency4Rate().stream().map(currency -> currency.p2).collect(Collectors.joining(",")));
        run.set("creator", RequestContext.get().getCurrUserId());
        // The run row is saved first because its save result is the mark every status row below
        // points at.
        Object mark = SaveServiceHelper.save(new DynamicObject[] {run})[0];
        // Status values are stored as strings, made from the enum's value by string concatenation.
        String ready = CollectStatusEnum.READY.getValue() + "";
        // Each pair yields two rows: an execution log in ready state and a status row linking it
        // to the run. With no pairs, only the run row exists.
        for (Pair<Pair<Long, String>, Pair<Long, String>> pair : entity.getOrgSchemePairs()) {
            DynamicObject execLog = BusinessDataServiceHelper.newDynamicObject("bcm_integrateexeclog");
            for (Object[] field : new Object[][] {{"model", entity.getModel().p1}, {"org", pair.p1.p1}, {"scheme", pair.p2.p1},
                    {"scenario", id(entity.getScene())}, {"year", id(entity.getYear())}, {"period", id(entity.getPeriod())},
                    {"currency", id(entity.getCurrency())}, {"status", ready}}) {
                execLog.set((String) field[0], field[1]);
            }
            DynamicObject statusLog = BusinessDataServiceHelper.newDynamicObject("bcm_schedule_statuslog");
            statusLog.set("schedulelog", mark);
            // The execution log is saved inline so that its key can be set on the status row.
            statusLog.set("integrateexeclog", SaveServiceHelper.save(new DynamicObject[] {execLog})[0]);
            statusLog.set("status", ready);
            SaveServiceHelper.save(new DynamicObject[] {statusLog});
        }
        return mark;
    }

    /**
     * Reads the id of an optional member, giving null when the member was never set.
     */
    private static Long id(Pair<Long, String> member) {
        return member == null ? null : member.p1;
    }
}
