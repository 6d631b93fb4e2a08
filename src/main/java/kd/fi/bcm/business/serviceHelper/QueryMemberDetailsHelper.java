package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DetailTypeEnum;

/**
 * Member ranges: a member and a range code, expanded over the member tree. Codes: 10 the member,
 * 20 its children, 30 the member and its children, 40 its descendants, 50 the member and its
 * descendants.
 */
public class QueryMemberDetailsHelper {

    public static Set<String> queryMemberNumbersByRange(String memberEntity, Long memberId, String memberNumber, int range,
            String modelIdStr, DetailTypeEnum detailType) {
        Map<Long, IDNumberTreeNode> tree = MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr));
        IDNumberTreeNode member = tree.get(memberId);
        if (member == null) {
            member = tree.values().stream().filter(node -> Objects.equals(node.getNumber(), memberNumber)).findFirst().orElse(null);
        }
        Set<String> numbers = new LinkedHashSet<>();
        if (member == null) {
            return numbers;
        }
        if (range == 10 || range == 30 || range == 50) {
            numbers.add(member.getNumber());
        }
        List<IDNumberTreeNode> below = new ArrayList<>(member.getChildren());
        for (int i = 0; i < below.size() && (range == 40 || range == 50); i++) {
            below.addAll(below.get(i).getChildren());
        }
        if (range != 10) {
            below.forEach(node -> numbers.add(node.getNumber()));
        }
        return numbers;
    }

    public static Set<Long> queryMemberIdsByRange(String memberEntity, Long memberId, int range, String modelIdStr,
            DetailTypeEnum detailType) {
        IDNumberTreeNode member = MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr)).get(memberId);
        return getNodesByRange(member, range).stream().map(IDNumberTreeNode::getId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<String> getMemberIdsByDefinedRange4Number(String memberEntity, Long valueId, String valueNumber, int range,
            String modelIdStr, DetailTypeEnum detailType) {
        return membersByDefinedRange(memberEntity, valueId, valueNumber, range, modelIdStr).stream()
                .map(member -> member.getString("number")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<Long> getMemberIdsByDefinedRange(String memberEntity, Long valueId, String valueNumber, int range,
            String modelIdStr, DetailTypeEnum detailType) {
        return membersByDefinedRange(memberEntity, valueId, valueNumber, range, modelIdStr).stream()
                .map(member -> member.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The members of the entity that carry (entry propentry, field propertyvalue) a defined-property
     * value in the range of the given value (by id, else by number) over the value tree.
     */
    private static DynamicObjectCollection membersByDefinedRange(String memberEntity, Long valueId, String valueNumber,
            int range, String modelIdStr) {
        Long modelId = Long.valueOf(modelIdStr);
        Map<Long, IDNumberTreeNode> values = MemberReader.getAllNodeFromCache("bcm_definedpropertyvalue", modelId);
        IDNumberTreeNode value = values.get(valueId);
        if (value == null) {
            value = values.values().stream().filter(node -> Objects.equals(node.getNumber(), valueNumber)).findFirst().orElse(null);
        }
        List<Long> valueIds = getNodesByRange(value, range).stream().map(IDNumberTreeNode::getId).collect(Collectors.toList());
        return QueryServiceHelper.query(memberEntity, "id,number",
                new QFilter("model", "=", modelId).and("propentry.propertyvalue", "in", valueIds).toArray(), "dseq");
    }

    /** The members the range of the member covers, the member first; none when there is no member. */
    public static List<IDNumberTreeNode> getNodesByRange(IDNumberTreeNode member, int range) {
        List<IDNumberTreeNode> nodes = new ArrayList<>();
        if (member == null) {
            return nodes;
        }
        if (range == 10 || range == 30 || range == 50) {
            nodes.add(member);
        }
        if (range == 20 || range == 30 || range == 40 || range == 50) {
            int first = nodes.size();
            nodes.addAll(member.getChildren());
            for (int i = first; i < nodes.size() && range >= 40; i++) {
                nodes.addAll(nodes.get(i).getChildren());
            }
        }
        return nodes;
    }
}
