/*
 * Loads the members of one dimension, optionally of one scheme, in dseq order and filters them by
 * the current user's member permissions. queryMembers returns just the granted ids;
 * queryMemberTree also keeps the ancestors of granted members so the tree stays connected, and
 * skips filtering for model administrators. Both share loadMembers and permittedIds.
 */
package kd.fi.bcm.business.dimension.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.dimension.api.MemberTreeNode;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 按当前用户的权限查询维度（及视图）的成员
 */
public class QueryDimensionServiceHelper {

    /** 用户可见的成员树（id -> 节点，按顺序号）：模型管理员看全部，其他用户看授权成员及其上级 */
    public static Map<Long, MemberTreeNode> queryMemberTree(QueryMemberDTO param) {
        long modelId = MemberReader.findModelIdByNum(param.getModelNum());
        DynamicObject[] members = loadMembers(modelId, param);
        // null means no filtering, which is kept only for model administrators.
        Set<Long> visible = null;
        if (!MemberPermHelper.isModelAdmin(modelId)) {
            // Child id to parent id for every loaded member; an id is a key only if that member
            // was loaded.
            Map<Long, Long> parents = Arrays.stream(members)
                    .collect(Collectors.toMap(m -> m.getLong("id"), m -> m.getLong("parent")));
            visible = new HashSet<>();
            for (Long id : permittedIds(modelId, members)) {
                // Walks from each granted member up through its parents, adding each one; it stops
                // at a parent that was not loaded or at a node already added, whose ancestors are
                // then already in. E.g. granted C with C→B→A and A's parent not loaded adds C, B,
                // A; a later granted B stops at once.
                for (Long node = id; parents.containsKey(node) && visible.add(node); node = parents.get(node)) {
                }
            }
        }
        Map<Long, MemberTreeNode> tree = new LinkedHashMap<>();
        // Iterating the loaded array keeps dseq order in the result map.
        for (DynamicObject member : members) {
            long id = member.getLong("id");
            if (visible == null || visible.contains(id)) {
                tree.put(id, new MemberTreeNode(id, member.getString("number"), member.getString("name"), member.getLong("parent")));
            }
        }
        return tree;
    }

    /** 授权给用户的成员 id */
    public static Set<Long> queryMembers(QueryMemberDTO param) {
        long modelId = MemberReader.findModelIdByNum(param.getModelNum());
        return permittedIds(modelId, loadMembers(modelId, param));
    }

    private static Set<Long> permittedIds(long modelId, DynamicObject[] members) {
        Set<Long> granted = MemberPermHelper.getPermMemberIds(modelId);
        // Keeps the loaded order and drops granted ids of members that were not loaded.
        return Arrays.stream(members).map(m -> m.getLong("id")).filter(granted::contains)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static DynamicObject[] loadMembers(long modelId, QueryMemberDTO param) {
        Long dimId = MemberReader.getDimensionIdByNum(modelId, param.getDimNum());
        // An unknown dimension gives no members, so both public queries return an empty result.
        if (dimId == null) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("dimension", "=", dimId);
        if (StringUtils.isNotEmpty(param.getSchemeNum())) {
            // An unknown scheme number yields id 0 here, so the filter becomes cslscheme = 0.
            filter.and("cslscheme", "=", MemberServiceHelper.getSchemeId(dimId, param.getSchemeNum()));
        }
        String entity = MemberReader.getEntityNumberByDim(param.getModelNum(), param.getDimNum());
        return BusinessDataServiceHelper.load(entity, "id,number,name,parent", filter.toArray(), "dseq");
    }

    /** The member (id, number) of that number in the model's member entity; null when there is none. */
    public static DynamicObject getMemberMsgByNumber(Long modelId, String number, String memberEntity) {
        return QueryServiceHelper.queryOne(memberEntity, "id,number",
                new QFilter[] {new QFilter("model", "=", modelId), new QFilter("number", "=", number)});
    }

    public static String getModelNumber(long modelId) {
        return MemberReader.findModelNumberById(modelId);
    }
}
