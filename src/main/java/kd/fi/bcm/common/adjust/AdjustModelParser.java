/*
 * Turns a list of maps into new head objects, plus the entry objects built from each map's
 * "entries" list, keyed by the head's id. Each entry is linked to its head by setting adjust to
 * the head id.
 */
package kd.fi.bcm.common.adjust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Builds adjustment heads and entries from maps in the stored form: field names as in the
 * entities, ids for references, the entry rows under "entries". A head or entry without an id
 * gets a new one.
 */
public class AdjustModelParser {

    public static final String HEAD = "bcm_rptadjust";
    public static final String ENTRY = "bcm_rptadjustentry";
    public static final String ENTRIES = "entries";

    public static Pair<List<DynamicObject>, Map<Long, List<DynamicObject>>> convertMapForDynamic(List<Map<String, Object>> adjusts) {
        List<DynamicObject> heads = new ArrayList<>(adjusts.size());
        // Keyed by head id, so two maps with the same id leave only the later entry list.
        Map<Long, List<DynamicObject>> entries = new HashMap<>(adjusts.size());
        for (Map<String, Object> adjust : adjusts) {
            DynamicObject head = newObject(HEAD, adjust);
            heads.add(head);
            List<DynamicObject> rows = new ArrayList<>();
            Object entryMaps = adjust.get(ENTRIES);
            // A map without an "entries" key still gets an empty list, so every head id has a key
            // in the result.
            if (entryMaps != null) {
                // Each element must be a map; any other type fails the cast.
                for (Object entryMap : (List<?>) entryMaps) {
                    DynamicObject entry = newObject(ENTRY, (Map<?, ?>) entryMap);
                    entry.set("adjust", head.getLong("id"));
                    rows.add(entry);
                }
            }
            entries.put(head.getLong("id"), rows);
        }
        return Pair.onePair(heads, entries);
    }

    private static DynamicObject newObject(String entity, Map<?, ?> values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        values.forEach((key, value) -> {
            // The entries list is not a field of the entity, so it is skipped here and turned into
            // entry objects by the caller.
            if (!ENTRIES.equals(key)) {
                object.set(key.toString(), value);
            }
        });
        // When LongUtil.toLong yields 0, a fresh global id is generated. This runs after the copy
        // loop, so it overrides any id value copied from the map.
        object.set("id", LongUtil.toLong(values.get("id")) == 0 ? GlobalIdUtil.genGlobalLongId() : LongUtil.toLong(values.get("id")));
        return object;
    }
}
