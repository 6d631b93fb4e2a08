/*
 * Reads the current user's bcm_userselect row for an application, optionally narrowed to one
 * model. Both lookups share the user filter and take only the row with the latest modifydate.
 */
package kd.fi.bcm.formplugin.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

/**
 * The current user's saved selections (bcm_userselect, one row per user, application and model).
 */
public class UserSelectUtil {

    private static final String USER_SELECT = "bcm_userselect";

    /** The user's selection in that model; null when none is stored. */
    public static DynamicObject getUserSelectById(String modelId, String fields, ApplicationTypeEnum app) {
        // modelId must be a decimal string; Long.valueOf throws NumberFormatException for anything
        // else, including null.
        return latest(fields, userFilter(app).and("model", "=", Long.valueOf(modelId)));
    }

    /** The user's latest selection in the application, whatever the model; null when none is stored. */
    public static DynamicObject getUserSelectDynamicObject(String fields, ApplicationTypeEnum app) {
        return latest(fields, userFilter(app));
    }

    private static QFilter userFilter(ApplicationTypeEnum app) {
        // Matches on the modifier field, so a row last saved by another user is not found for the
        // current user.
        return new QFilter("modifier", "=", RequestContext.get().getCurrUserId()).and("application", "=", app.appnum);
    }

    private static DynamicObject latest(String fields, QFilter filter) {
        // Sorts by modifydate descending and reads page 0 with size 1, so of several rows only the
        // newest is returned; fields chooses which columns are loaded.
        DynamicObject[] selects = BusinessDataServiceHelper.load(USER_SELECT, fields, filter.toArray(), "modifydate desc", 0, 1);
        return selects.length == 0 ? null : selects[0];
    }
}
