/*
 * Each range has a numeric code, an English number and a display name. Lookups go by code, or by
 * number, name or code text. expand walks the linked member tree from a node to collect the
 * members the range covers.
 */
package kd.fi.bcm.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

/**
 * Member ranges: which members around a member a selection covers (the scopes the member pickers
 * offer).
 */
public enum RangeEnum {

    VALUE_10(10, "Self", "仅自己"),
    VALUE_20(20, "Children", "直接下级_不含自己"),
    VALUE_30(30, "IChildren", "直接下级_含自己"),
    VALUE_40(40, "Descendants", "所有下级_不含自己"),
    VALUE_50(50, "IDescendants", "所有下级_含自己"),
    VALUE_60(60, "Siblings", "所有平级_不含自己"),
    VALUE_70(70, "ISiblings", "所有平级_含自己"),
    VALUE_90(90, "Base", "所有_仅明细成员"),
    VALUE_110(110, "NonBase", "所有_仅非明细成员");

    private final int value;
    private final String number;
    private final String name;

    RangeEnum(int value, String number, String name) {
        this.value = value;
        this.number = number;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The range of that code; null when there is none. */
    public static RangeEnum getRangeByVal(int value) {
        for (RangeEnum range : values()) {
            if (range.value == value) {
                return range;
            }
        }
        return null;
    }

    /** The range of that number or name (or code); null when there is none. */
    public static RangeEnum getRangeByNumberOrName(String numberOrName) {
        for (RangeEnum range : values()) {
            // The number matches ignoring case, the name matches exactly and the code matches as
            // decimal text: "children" and "20" both give VALUE_20.
            if (range.number.equalsIgnoreCase(numberOrName) || range.name.equals(numberOrName)
                    || String.valueOf(range.value).equals(numberOrName)) {
                return range;
            }
        }
        return null;
    }

    /** Appends the text, with the range's name after it unless the range is VALUE_10, and one ",". */
    public static void buildScopeShowName(StringBuilder sb, String text, int scope) {
        RangeEnum range = getRangeByVal(scope);
        sb.append(text);
        // For scope 10 or an unknown code, only the text and the comma are appended.
        if (range != null && range != VALUE_10) {
            sb.append("(").append(range.getName()).append(")");
        }
        sb.append(",");
    }

    /** The members this range covers around the node, in tree order. */
    public List<IDNumberTreeNode> expand(IDNumberTreeNode node) {
        List<IDNumberTreeNode> nodes = new ArrayList<>();
        // Children ranges take the direct children. Descendant, base and non-base ranges take the
        // whole subtree depth-first. Sibling ranges take the parent's children, or just the node
        // when it is a root, and then drop the node itself.
        if (this == VALUE_20 || this == VALUE_30) {
            nodes.addAll(node.getChildren());
        } else if (this == VALUE_40 || this == VALUE_50 || this == VALUE_90 || this == VALUE_110) {
            addDescendants(node, nodes);
        } else if (this == VALUE_60 || this == VALUE_70) {
            nodes.addAll(node.getParent() == null ? List.of(node) : node.getParent().getChildren());
            nodes.remove(node);
        }
        // Inclusive ranges put the node first, and Self ends up as just the node. ISiblings moves
        // the node to the front, away from its place among the siblings. For a root, Siblings
        // gives an empty list and ISiblings gives only the node.
        if (this != VALUE_20 && this != VALUE_40 && this != VALUE_60) {
            nodes.add(0, node);
        }
        if (this == VALUE_90 || this == VALUE_110) {
            // Base keeps only leaves and NonBase keeps only members with children. The node itself
            // is tested too, so Base on a leaf gives just that leaf.
            nodes.removeIf(n -> n.isLeaf() != (this == VALUE_90));
        }
        return nodes;
    }

    private static void addDescendants(IDNumberTreeNode node, List<IDNumberTreeNode> nodes) {
        for (IDNumberTreeNode child : node.getChildren()) {
            nodes.add(child);
            addDescendants(child, nodes);
        }
    }
}
