package kd.fi.bcm.business.integrationnew.service;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the integration task dispatcher, a queue that runs scheme executions in the
 * background: a submitted execution is recorded as a task row (bcm_integratetask) holding its
 * parameters; nothing runs.
 */
public class IntegrateDispatcher2 {

    public static Object submitTaskByExecute(Map<String, Object> param) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("bcm_integratetask");
        task.set("param", JSON.toJSONString(param));
        task.set("creator", RequestContext.get().getCurrUserId());
        task.set("status", "submitted");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("taskId", SaveServiceHelper.save(new DynamicObject[] {task})[0]);
        result.put("status", "submitted");
        return result;
    }
}
