/*
 * Expands a member and a RangeEnum code over a member tree read from MemberReader's cache,
 * returning the covered ids or numbers. The defined-range methods expand a node in the
 * bcm_definedpropertyvalue tree instead. They then query the members of an entity that carry any
 * of the covered property values. All of these use getNodesByRange, and all return
 * insertion-ordered sets.
 */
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
import kd.fi.bcm.common.enums.RangeEnum;

/**
 * Member ranges: a member and a range code (RangeEnum), expanded over the member tree.
 */
public class QueryMemberDetailsHelper {

    public static Set<String> queryMemberNumbersByRange(String memberEntity, Long memberId, String memberNumber, int range,
            String modelIdStr, DetailTypeEnum detailType) {
        Map<Long, IDNumberTreeNode> tree = MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr));
        IDNumberTreeNode member = tree.get(memberId);
        // When the id is not in the tree, the member is found by number, taking the first match in
        // the map's iteration order.
        if (member == null) {
            member = tree.values().stream().filter(node -> Objects.equals(node.getNumber(), memberNumber)).findFirst().orElse(null);
        }
        Set<String> numbers = new LinkedHashSet<>();
        // A member found by neither id nor number gives an empty set.
        getNodesByRange(member, range).forEach(node -> numbers.add(node.getNumber()));
        return numbers;
    }

    public static Set<Long> queryMemberIdsByRange(String memberEntity, Long memberId, int range, String modelIdStr,
            DetailTypeEnum detailType) {
        // There is no fallback by number here, so an unknown id gives an empty set.
        IDNumberTreeNode member = MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr)).get(memberId);
        return getNodesByRange(member, range).stream().map(IDNumberTreeNode::getId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<String> getMemberIdsByDefinedRange4Number(String memberEntity, Long valueId, String valueNumber, int range,
            String modelIdStr, DetailTypeEnum detailType) {
        // The LinkedHashSet keeps the query's dseq order and keeps only the first of any repeated
        // number.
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
            // The value node is found by number when its id is absent from the value tree, like
            // queryMemberNumbersByRange.
            value = values.values().stream().filter(node -> Objects.equals(node.getNumber(), valueNumber)).findFirst().orElse(null);
        }
        List<Long> valueIds = getNodesByRange(value, range).stream().map(IDNumberTreeNode::getId).collect(Collectors.toList());
        // Matches members whose propentry entry has a propertyvalue in the expanded values, sorted
        // by dseq.
        return QueryServiceHelper.query(memberEntity, "id,number",
                new QFilter("model", "=", modelId).and("propentry.propertyvalue", "in", valueIds).toArray(), "dseq");
    }

    /** The members the range (RangeEnum) of the member covers, in tree order; none when there is no member. */
    public static List<IDNumberTreeNode> getNodesByRange(IDNumberTreeNode member, int range) {
        if (member == null) {
            return new ArrayList<>();
        }
        RangeEnum scope = RangeEnum.getRangeByVal(range);
        // A code RangeEnum does not recognise is expanded as RangeEnum.VALUE_10.
        return (scope == null ? RangeEnum.VALUE_10 : scope).expand(member);
    }
}
