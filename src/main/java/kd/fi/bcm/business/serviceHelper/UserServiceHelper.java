/*
 * Reads one bos_user row by id and copies its id, number and name into a new map.
 */
package kd.fi.bcm.business.serviceHelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /** id, number and name of the user; null when there is no such user. */
    public static Map<String, Object> getUserInfoByID(Long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "id,number,name", new QFilter("id", "=", userId).toArray());
        if (user == null) {
            return null;
        }
        // A fresh HashMap is made on each call, sized 4 so the three keys fit without a resize;
        // callers may change it freely.
        Map<String, Object> info = new HashMap<>(4);
        info.put("id", user.getLong("id"));
        info.put("number", user.getString("number"));
        info.put("name", user.getString("name"));
        return info;
    }
}
