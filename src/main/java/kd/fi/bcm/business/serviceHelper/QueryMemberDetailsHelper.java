package kd.fi.bcm.business.serviceHelper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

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
        if (member == null) {
            member = tree.values().stream().filter(node -> Objects.equals(node.getNumber(), memberNumber)).findFirst().orElse(null);
        }
        Set<String> numbers = new LinkedHashSet<>();
        if (member != null) {
            RangeEnum scope = RangeEnum.getRangeByVal(range);
            (scope == null ? RangeEnum.VALUE_10 : scope).expand(member).forEach(node -> numbers.add(node.getNumber()));
        }
        return numbers;
    }

    /** The ids of the members queryMemberNumbersByRange gives. */
    public static Set<Long> queryMemberIdsByRange(String memberEntity, Long memberId, int range, String modelIdStr,
            DetailTypeEnum detailType) {
        Set<String> numbers = queryMemberNumbersByRange(memberEntity, memberId, null, range, modelIdStr, detailType);
        return MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr)).values().stream()
                .filter(node -> numbers.contains(node.getNumber())).map(IDNumberTreeNode::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
