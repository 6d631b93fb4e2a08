/*
 * Translates one dimension's ledger member numbers into a model's member numbers by reading
 * bcm_glmembermap, falling back to the ledger number itself.
 */
package kd.fi.bcm.spread.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.util.QFBuilder;

public class DataCollectUtils {

    /**
     * Ledger numbers of a dimension to the model's member numbers, through the ledger mapping rows of
     * bcm_glmembermap; a number with no mapping maps to itself.
     */
    public static Map<String, String> getGlMemMapByNum(Long modelId, List<String> ledgerNumbers, String dimNumber) {
        // Seeding every number with itself lets unmapped numbers pass through, and a mapping row
        // then overwrites its entry; ['1001','1002'] with one row 1001→A1 gives {1001=A1,
        // 1002=1002}, and if two rows share a glnumber the later one returned wins.
        Map<String, String> map = new HashMap<>();
        ledgerNumbers.forEach(number -> map.put(number, number));
        QFBuilder filter = new QFBuilder("model", "=", modelId).add("dimension", "=", dimNumber).add("glnumber", "in", ledgerNumbers);
        for (DynamicObject row : QueryServiceHelper.query("bcm_glmembermap", "glnumber, number", filter.toArray())) {
            map.put(row.getString("glnumber"), row.getString("number"));
        }
        return map;
    }
}
