/*
 * Collects, for one dimension of a model, the members chosen and each one's RangeEnum code, in the
 * order they were first added. The map is exposed live, so callers see and can change it.
 */
package kd.fi.bcm.business.scheme;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Members of one dimension, each with its range code (RangeEnum).
 */
public class DimensionScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String modelId;
    private final Dimension dimension;
    /**
     * The LinkedHashMap keeps first-insertion order. Adding a member again replaces its range code
     * but keeps its original position.
     */
    private final Map<Long, Integer> memRanges = new LinkedHashMap<>();

    public DimensionScope(String modelId, Dimension dimension) {
        this.modelId = modelId;
        this.dimension = dimension;
    }

    public void addDimeMemRange(Long memberId, int range) {
        memRanges.put(memberId, range);
    }

    public Dimension getDimension() {
        return dimension;
    }

    public Map<Long, Integer> getMemRanges() {
        return memRanges;
    }
}
