/*
 * Records one plan run per call as a newly saved bcm_intelschedulelog row, built from the
 * arguments and the current request's user; repeated calls add repeated rows.
 */
package kd.fi.bcm.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the schedule-plan engine, which runs a plan's steps (collect, calculate, convert,
 * merge) one after another: the run is recorded as a row of bcm_intelschedulelog (plan, app,
 * language, local or dispatched, user, time); no step runs.
 */
public class IntelligentSchedulePlan {

    public void process(Long planId, boolean flag, Lang lang, Map<String, Object> param) {
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("bcm_intelschedulelog");
        run.set("plan", planId);
        // Only the appId key of param is read; a missing key stores null.
        run.set("appid", param.get("appId"));
        // String.valueOf turns a null lang into the text "null" instead of failing.
        run.set("lang", String.valueOf(lang));
        run.set("local", flag);
        // Needs a current RequestContext, as does the caller that supplies lang.
        run.set("creator", RequestContext.get().getCurrUserId());
        run.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {run});
    }
}
