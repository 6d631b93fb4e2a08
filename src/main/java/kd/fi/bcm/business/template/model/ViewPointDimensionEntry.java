/*
 * Holds the fixed member of a viewpoint dimension; the member is null when the entry names none,
 * so callers must check it.
 */
package kd.fi.bcm.business.template.model;

/**
 * A viewpoint (hidden) dimension of a template and the member it is fixed to, if any.
 */
public class ViewPointDimensionEntry {

    private final Member member;

    public ViewPointDimensionEntry(Member member) {
        this.member = member;
    }

    public Member getMember() {
        return member;
    }
}
