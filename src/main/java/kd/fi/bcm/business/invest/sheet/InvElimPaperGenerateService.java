// Stand-in for the formula and rule engine that recalculates investment elimination sheets: it recalculates
// nothing, stamps each sheet of the org and period found among the ids given with what was asked
// (calcstatus) and reports the ids it cannot find.
package kd.fi.bcm.business.invest.sheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.constant.invest.invsheet.InvLimSheetLogConstant;

/**
 * Each instance is bound to one model, scenario, year, period and org. Every sheet it loads or
 * stamps must belong to that scope.
 */
public class InvElimPaperGenerateService {

    private final long model;
    private final long scene;
    private final long year;
    private final long period;
    private final long org;

    public InvElimPaperGenerateService(long model, long scene, long year, long period, long org,
            InvLimSheetLogConstant.Operation operation) {
        this.model = model;
        this.scene = scene;
        this.year = year;
        this.period = period;
        this.org = org;
    }

    /** (sheets recalculated, (messages, sheet id → error)). */
    public Pair<Integer, Pair<List<String>, Map<Long, String>>> reCalculatePaperById(Set<Long> sheetIds, boolean calculate,
            boolean runRules) {
        // Loads only the sheets whose id was asked for and which lie in this instance's scope. An
        // id that belongs to another org or period comes back missing, exactly like an id that
        // does not exist.
        DynamicObject[] sheets = BusinessDataServiceHelper.load("bcm_invlimsheetentity", "id,calcstatus", new QFilter("id", "in", sheetIds)
                .and("model", "=", model).and("scenario", "=", scene).and("year", "=", year).and("period", "=", period)
                .and("entity", "=", org).toArray());
        List<String> messages = new ArrayList<>();
        Map<Long, String> errors = new HashMap<>();
        // Each asked id is checked against every loaded sheet, so the cost is ids times sheets.
        for (Long id : sheetIds) {
            boolean found = false;
            for (DynamicObject sheet : sheets) {
                found |= sheet.getLong("id") == id;
            }
            // A missing id gets the same text twice: once in messages and once under its own id in
            // errors.
            if (!found) {
                String error = String.format(ResManager.loadKDString("底稿%s不属于当前组织和期间。", "InvElimPaperGenerateService_1",
                        "fi-bcm-business", new Object[0]), id);
                messages.add(error);
                errors.put(id, error);
            }
        }
        for (DynamicObject sheet : sheets) {
            // Worked values: calculate and runRules both true give "calculate,rule". Only
            // calculate gives "calculate", only runRules gives "rule", and neither gives an empty
            // string.
            sheet.set("calcstatus", (calculate ? "calculate" : "") + (calculate && runRules ? "," : "") + (runRules ? "rule" : ""));
        }
        SaveServiceHelper.save(sheets);
        // The count is every sheet found, whatever the flags. Missing ids never stop the found
        // sheets from being saved.
        return Pair.onePair(sheets.length, Pair.onePair(messages, errors));
    }
}
