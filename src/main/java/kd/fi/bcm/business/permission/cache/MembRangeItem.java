package kd.fi.bcm.business.permission.cache;

import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.common.enums.RangeEnum;

/**
 * A member and a range over the member tree. A custom item names a defined property value
 * (bcm_definedpropertyvalue): the range is taken over the values, and the members are those
 * carrying one of them (entry memberpropentry).
 */
public class MembRangeItem {

    private final String memberEntity;
    private final Long memberId;
    private final String memberNumber;
    private final RangeEnum range;
    private final boolean isCustom;
    private final Long modelId;

    public MembRangeItem(String memberEntity, Long memberId, String memberNumber, RangeEnum range, boolean isCustom, Long modelId) {
        this.memberEntity = memberEntity;
        this.memberId = memberId;
        this.memberNumber = memberNumber;
        this.range = range;
        this.isCustom = isCustom;
        this.modelId = modelId;
    }

    /** Calls fn once for each member the range covers. */
    public void matchItems(Consumer<RangeNode> fn) {
        Set<String> numbers = QueryMemberDetailsHelper.queryMemberNumbersByRange(isCustom ? "bcm_definedpropertyvalue" : memberEntity,
                memberId, memberNumber, range.getValue(), String.valueOf(modelId), null);
        QFilter filter = new QFilter("model", "=", modelId).and(isCustom ? "memberpropentry.propertyvalue.number" : "number", "in", numbers);
        for (DynamicObject member : QueryServiceHelper.query(memberEntity, "id,number", filter.toArray())) {
            fn.accept(new RangeNode(member.getLong("id"), member.getString("number")));
        }
    }

    public static class RangeNode {

        private final Long id;
        public final String number;

        RangeNode(Long id, String number) {
            this.id = id;
            this.number = number;
        }

        public Long getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }
    }
}
