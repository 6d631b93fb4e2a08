/*
 * Resolves a model's dimensions by number. It keeps one instance per model in the thread's cache
 * and looks up the dimension id on every call.
 */
package kd.fi.bcm.business.scheme;

import kd.bos.cache.ThreadCache;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * The dimensions of a model.
 */
public class SchemeContext {

    private final Long modelId;

    private SchemeContext(Long modelId) {
        this.modelId = modelId;
    }

    public static SchemeContext getInstanceThreadCahce(Long modelId) {
        // Keyed by "schemeContext_" plus the model id, so repeated calls with the same model on
        // one thread share an instance.
        return ThreadCache.get("schemeContext_" + modelId, () -> new SchemeContext(modelId));
    }

    public Dimension getDimensionByNumber(String number) {
        // A new Dimension is built each call, with the id from MemberReader and the number as
        // given.
        return new Dimension(MemberReader.getDimensionIdByNum(modelId, number), number);
    }
}
