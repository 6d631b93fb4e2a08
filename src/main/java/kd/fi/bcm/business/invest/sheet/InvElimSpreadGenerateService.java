// Stand-in for the engine that reads investment elimination sheets and posts elimination entries to the
// cube: it writes one elimination bill (bcm_rptadjust) per sheet given that has data, carrying the sheet's
// template and data, and posts nothing to the cube.
package kd.fi.bcm.business.invest.sheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.Tuple;

/**
 * Each instance is bound to one model, scenario, year, period and org, and every bill it writes
 * carries them. The sheets come from the constructor and are kept in Ctx.
 */
public class InvElimSpreadGenerateService {

    private final long model;
    private final long scene;
    private final long year;
    private final long period;
    private final long org;
    private final Ctx ctx;

    public InvElimSpreadGenerateService(long model, long scene, long year, long period, long org, List<DynamicObject> sheets) {
        this.model = model;
        this.scene = scene;
        this.year = year;
        this.period = period;
        this.org = org;
        this.ctx = new Ctx(sheets);
    }

    /** (bills written, the templates of the sheets that gave one, the error text when none did). */
    public Tuple<Integer, Set<Long>, String> generate() {
        Set<Long> templates = new LinkedHashSet<>();
        List<DynamicObject> bills = new ArrayList<>();
        // Sheets are read in the collection's order, so the bills and the template set follow that
        // order.
        for (DynamicObject sheet : ctx.getSheets()) {
            String data = sheet.getString("data");
            // A sheet whose data is null, empty or only whitespace is skipped without any message.
            // It gives no bill, and its template is not listed.
            if (data == null || data.trim().isEmpty()) {
                continue;
            }
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
            bill.set("model", model);
            bill.set("scenario", scene);
            bill.set("year", year);
            bill.set("period", period);
            bill.set("entity", org);
            bill.set("template", sheet.getLong("template.id"));
            bill.set("data", data);
            bills.add(bill);
            // The templates form a LinkedHashSet, so two sheets of one template give two bills but
            // list the template once. For example, three sheets, two of which have data and share
            // a template, give 2 bills and one template.
            templates.add(sheet.getLong("template.id"));
        }
        // Nothing is saved when no sheet had data. The count is then 0 and the template set is
        // always empty, because templates are added only beside bills.
        if (bills.isEmpty()) {
            return new Tuple<>(0, templates, ResManager.loadKDString("所选底稿没有可生成抵销分录的数据。",
                    "InvElimSpreadGenerateService_1", "fi-bcm-business", new Object[0]));
        }
        // All bills go into a single save call, and the error element is null on this path.
        SaveServiceHelper.save(bills.toArray(new DynamicObject[0]));
        return new Tuple<>(bills.size(), templates, null);
    }

    public Ctx getCtx() {
        return ctx;
    }

    public static class Ctx {

        private final Collection<DynamicObject> sheets;

        Ctx(Collection<DynamicObject> sheets) {
            // Holds the very collection given to the constructor, not a copy, so later changes by
            // the caller show through getSheets.
            this.sheets = sheets;
        }

        public Collection<DynamicObject> getSheets() {
            return sheets;
        }
    }
}
