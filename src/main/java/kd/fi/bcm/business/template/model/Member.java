/*
 * Pairs a member's id, number and name with its dimension and a scope number. TemplateUtil sets
 * the scope to RangeEnum.VALUE_10 for viewpoint members and to the entry's range for page members.
 */
package kd.fi.bcm.business.template.model;

/**
 * A member a template names, with its range (RangeEnum value).
 */
public class Member {

    private final Long id;
    private final String number;
    private final String name;
    private final int scope;
    private final Dimension dimension;

    public Member(Long id, String number, String name, int scope, Dimension dimension) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.scope = scope;
        this.dimension = dimension;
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

    public int getScope() {
        return scope;
    }

    public Dimension getDimension() {
        return dimension;
    }
}
