package kd.fi.bcm.business.adjust.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.fi.bcm.business.permission.cache.VersionParam;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

public class AdjustOperationHelper {

    public static Set<String> queryIcMemberNumbersByRange(VersionParam version, String memberNumber, RangeEnum range) {
        return icMembersByRange(version, node -> Objects.equals(node.getNumber(), memberNumber), range).stream()
                .map(IDNumberTreeNode::getNumber).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<Long> queryIcMemberIdsByRange(VersionParam version, Long memberId, RangeEnum range) {
        return icMembersByRange(version, node -> Objects.equals(node.getId(), memberId), range).stream()
                .map(IDNumberTreeNode::getId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The InternalCompany members of the version's model in the range of the member; where the
     * member stands under several parents, the one under the version's parent (0: the first).
     */
    private static List<IDNumberTreeNode> icMembersByRange(VersionParam version, Predicate<IDNumberTreeNode> member, RangeEnum range) {
        IDNumberTreeNode node = MemberReader.getAllNodeFromCache(SysDimensionEnum.InternalCompany.getMemberTreemodel(), version.getModel())
                .values().stream().filter(member)
                .filter(n -> version.getParentId() == 0 || n.getParent() != null && n.getParent().getId() == version.getParentId())
                .findFirst().orElse(null);
        return QueryMemberDetailsHelper.getNodesByRange(node, range == null ? 0 : range.getValue());
    }
}
