/*
 * Loads every dimension of a model once, in the constructor, and then answers sequence and name
 * lookups by dimension number from memory.
 */
package kd.fi.bcm.business.dimension.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 体系的维度信息（按维度编码）
 */
public class DimensionMsgCache {

    private final Map<String, DynamicObject> dimensions = new HashMap<>(16);

    public DimensionMsgCache(long modelId) {
        // Should two rows share a number, the later row replaces the earlier one in the map.
        QueryServiceHelper.query("bcm_dimension", "number,name,dseq", new QFilter("model", "=", modelId).toArray())
                .forEach(dimension -> dimensions.put(dimension.getString("number"), dimension));
    }

    public int getSeq(String dimNumber) {
        DynamicObject dimension = dimensions.get(dimNumber);
        // An unknown number gives 0 here and null from getName.
        return dimension == null ? 0 : dimension.getInt("dseq");
    }

    public String getName(String dimNumber) {
        DynamicObject dimension = dimensions.get(dimNumber);
        return dimension == null ? null : dimension.getString("name");
    }
}
