/*
 * Returns the org members of a model from the member cache, optionally narrowed to one
 * consolidation scheme; the query is described by a QueryOrgParam built through of() and its
 * setters.
 */
package kd.fi.bcm.business.dimension.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.LongUtil;

public class CslSchemeServiceHelper {

    /** The model's org members, by id; with the scheme filter only those of the consolidation scheme. */
    public static Map<Long, IDNumberTreeNode> getOrgNodesFromCache(QueryOrgParam param) {
        // Copying into a new LinkedHashMap keeps the order and lets removeIf prune the copy
        // without altering the map MemberReader returned.
        Map<Long, IDNumberTreeNode> nodes = new LinkedHashMap<>(MemberReader.getAllNodeFromCache("bcm_entitymembertree", param.modelId));
        // Both the flag and a scheme are needed; with either missing every node is returned.
        if (param.needSchemeFilter && param.cslScheme != null) {
            // The scheme id on the left of the pair is compared with the node's cslscheme.id;
            // Objects.equals treats two nulls as equal and a null against a value as different.
            nodes.values().removeIf(node -> !Objects.equals(param.cslScheme.getLeft(), LongUtil.toLong(node.getProperty("cslscheme.id"))));
        }
        return nodes;
    }

    public static class QueryOrgParam {

        private Long modelId;
        private boolean needSchemeFilter;
        private boolean needSchemeModelFilter;
        private org.apache.commons.lang3.tuple.Pair<Long, String> cslScheme;
        private String sceneId;
        private String yearNum;
        private String periodId;

        /** A query of the model given as ("model", id). */
        public static QueryOrgParam of(String key, Object value) {
            QueryOrgParam param = new QueryOrgParam();
            // Any key other than model leaves modelId null.
            if ("model".equals(key)) {
                param.modelId = LongUtil.toLong(value);
            }
            return param;
        }

        public void setNeedSchemeFilter(boolean needSchemeFilter) {
            this.needSchemeFilter = needSchemeFilter;
        }

        public void setNeedSchemeModelFilter(boolean needSchemeModelFilter) {
            this.needSchemeModelFilter = needSchemeModelFilter;
        }

        public void setCslScheme(org.apache.commons.lang3.tuple.Pair<Long, String> cslScheme) {
            this.cslScheme = cslScheme;
        }

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public void setYearNum(String yearNum) {
            this.yearNum = yearNum;
        }

        public void setPeriodId(String periodId) {
            this.periodId = periodId;
        }
    }
}
