/*
 * Links a page dimension to its members. TemplateUtil builds the list from the entry's
 * comma-separated numbers, gives each member the entry's range, and leaves the list empty when no
 * numbers are set.
 */
package kd.fi.bcm.business.template.model;

import java.util.List;

/**
 * A page dimension of a template and the members a page may show.
 */
public class PageDimensionEntry {

    private final Dimension dimension;
    private final List<Member> members;

    public PageDimensionEntry(Dimension dimension, List<Member> members) {
        this.dimension = dimension;
        this.members = members;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public List<Member> getMembers() {
        return members;
    }
}
