package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.util.LongUtil;

public class ReportServiceHelper {

    /**
     * For each exempt-org row (dentity) of the check settings, by its id: the year member ids and the
     * period member ids its exemption is limited to (dentity.year / dentity.period, ids separated by
     * commas). An empty list limits nothing.
     */
    public static Map<Long, Pair<List<Long>, List<Long>>> collectEntity2YearPeriods(Map<Long, List<DynamicObject>> cm018RowsByModel) {
        Map<Long, Pair<List<Long>, List<Long>>> yearPeriods = new HashMap<>();
        cm018RowsByModel.values().forEach(rows -> rows.forEach(row -> yearPeriods.put(row.getLong("dentity.id"),
                Pair.onePair(ids(row.getString("dentity.year")), ids(row.getString("dentity.period"))))));
        return yearPeriods;
    }

    private static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(LongUtil.toLong(id.trim()));
                }
            }
        }
        return ids;
    }
}
