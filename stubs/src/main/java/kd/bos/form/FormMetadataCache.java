// Stand-in for the host platform: form metadata, from the rows of entity bos_formmeta {number, bizappid}.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormMetadataCache {

    /** The id of the application that owns the form; null for an unknown form. */
    public static String getFormAppId(String formNumber) {
        DynamicObject form = QueryServiceHelper.queryOne("bos_formmeta", "bizappid", new QFilter("number", "=", formNumber).toArray());
        return form == null ? null : form.getString("bizappid");
    }
}
