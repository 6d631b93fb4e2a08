package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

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

    /** The ids of the members queryMemberNumbersByRange gives. */
    public static Set<Long> queryMemberIdsByRange(String memberEntity, Long memberId, int range, String modelIdStr,
            DetailTypeEnum detailType) {
        Set<String> numbers = queryMemberNumbersByRange(memberEntity, memberId, null, range, modelIdStr, detailType);
        return MemberReader.getAllNodeFromCache(memberEntity, Long.valueOf(modelIdStr)).values().stream()
                .filter(node -> numbers.contains(node.getNumber())).map(IDNumberTreeNode::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
