package kd.fi.bcm.formplugin;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BcmBasePluginUtil {

    /** 1 when the user holds the function permission item in the model (a perm_grant row), else 0. */
    public static int checkPermission(Long userId, long modelId, String appId, String formId, String permItemId) {
        return QueryServiceHelper.queryOne("perm_grant", "id", new QFilter[] {new QFilter("user", "=", userId),
                new QFilter("model", "=", modelId), new QFilter("item", "=", permItemId)}) == null ? 0 : 1;
    }
}
