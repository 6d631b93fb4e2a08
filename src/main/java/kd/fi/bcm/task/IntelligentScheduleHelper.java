/*
 * Starts a plan run by handing its id, the current request's language and the app id to
 * IntelligentSchedulePlan.process with the local flag false.
 */
package kd.fi.bcm.task;

import java.util.Collections;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the scheduler that runs a plan in the background: the plan is handed to the
 * schedule-plan stand-in as a dispatched (not local) run.
 */
public class IntelligentScheduleHelper {

    public static void execPlan(Long planId, String appId) {
        new IntelligentSchedulePlan().process(planId, false, RequestContext.get().getLang(), Collections.singletonMap("appId", appId));
    }
}
