/*
 * Expands one member and its range into the member rows of a model's member tree, passing each
 * covered member to a callback. matchItems reads the whole tree of the entity from MemberReader's
 * cache and picks the seed nodes. A custom item seeds every node whose "propertyvalue" resolves to
 * memberId; any other item seeds the node with that id. Each seed is expanded by its RangeEnum and
 * wrapped in a RangeNode. Instances are immutable, so one item can be matched any number of times.
 */
package kd.fi.bcm.business.permission.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.RangeEnum;

/**
 * A member with a range, expanded over the member tree of its entity in the model. For a custom
 * item the id is a custom-property value, and the members whose "propertyvalue" is that value are
 * expanded.
 */
public class MembRangeItem {

    /**
     * Entity name of the member tree to read, for example the members entity of one dimension.
     */
    private final String memberEntity;
    /**
     * For a custom item this is a property-value id compared against each node's "propertyvalue",
     * not a node id.
     */
    private final Long memberId;
    private final String memberNumber;
    private final RangeEnum range;
    /**
     * Chooses how seeds are found in matchItems: by property value when true, by node id when
     * false.
     */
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

    /** Calls fn once for each member the range covers, in tree order. */
    public void matchItems(Consumer<RangeNode> fn) {
        // A missing range is reported with the member's number rather than skipped, so the caller
        // sees which member is misconfigured.
        if (range == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("成员“%s”的范围不存在。", "MembRangeItem_0",
                    "fi-bcm-business"), memberNumber));
        }
        // The whole tree of the entity is read and filtered in memory, so a custom item can match
        // any number of seeds, including none.
        Map<Long, IDNumberTreeNode> tree = MemberReader.getAllNodeFromCache(memberEntity, modelId);
        List<IDNumberTreeNode> seeds = tree.values().stream().filter(node -> isCustom
                ? Objects.equals(memberId, toId(node.getProperty("propertyvalue"))) : memberId.equals(node.getId()))
                .collect(Collectors.toList());
        // Each seed is expanded on its own. When two seeds' ranges overlap, a shared member
        // reaches fn once per seed. With no seeds, fn is never called.
        for (IDNumberTreeNode seed : seeds) {
            for (IDNumberTreeNode node : range.expand(seed)) {
                fn.accept(new RangeNode(node.getId(), node.getNumber(), node.getName()));
            }
        }
    }

    /**
     * Turns a "propertyvalue" into an id. A DynamicObject gives its "id" and a Number gives its
     * long value. Anything else, including null, gives null and so matches no non-null memberId.
     */
    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** One member the range covers. */
    public static class RangeNode {

        /**
         * Number is also readable as a public field, besides getNumber.
         */
        public final String number;
        private final Long id;
        private final String name;

        RangeNode(Long id, String number, String name) {
            this.id = id;
            this.number = number;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }
    }
}
