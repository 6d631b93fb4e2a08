package kd.fi.bcm.business.serviceHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.util.LongUtil;

/**
 * The members a member range covers in a member tree.
 */
public class QueryMemberDetailsHelper {

    /**
     * Range codes: 10 the member itself, 20 its children, 30 itself and its children, 40 all its
     * descendants, 50 itself and all its descendants. A member not in the model covers nothing.
     */
    public static Set<Long> queryMemberIdsByRange(String memberEntity, Long memberId, int range, String modelIdStr,
            DetailTypeEnum detailType) {
        Set<Long> ids = new LinkedHashSet<>();
        Long modelId = LongUtil.toLong(modelIdStr);
        if (QueryServiceHelper.queryOne(memberEntity, "id", new QFilter[] {new QFilter("id", "=", memberId),
                new QFilter("model", "=", modelId)}) == null) {
            return ids;
        }
        if (range == 10 || range == 30 || range == 50) {
            ids.add(memberId);
        }
        if (range >= 20) {
            addChildren(memberEntity, modelId, memberId, range >= 40, ids);
        }
        return ids;
    }

    private static void addChildren(String memberEntity, Long modelId, Long parentId, boolean all, Set<Long> ids) {
        QueryServiceHelper.query(memberEntity, "id", new QFilter[] {new QFilter("parent", "=", parentId),
                new QFilter("model", "=", modelId)}).forEach(child -> {
                    ids.add(child.getLong("id"));
                    if (all) {
                        addChildren(memberEntity, modelId, child.getLong("id"), true, ids);
                    }
                });
    }
}
