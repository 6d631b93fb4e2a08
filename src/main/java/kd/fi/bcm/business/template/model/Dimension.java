/*
 * Carries a dimension's id, number, name, short number and member entity as TemplateUtil reads
 * them. A number the model has no dimension for gets id 0, the number again as name and short
 * number, and a null member entity.
 */
package kd.fi.bcm.business.template.model;

/**
 * A dimension of a template (serialized to JSON by its getters).
 */
public class Dimension {

    private final Long id;
    private final String number;
    private final String name;
    private final String shortNumber;
    private final String memberEntityNumber;

    public Dimension(Long id, String number, String name, String shortNumber, String memberEntityNumber) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.shortNumber = shortNumber;
        this.memberEntityNumber = memberEntityNumber;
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

    public String getShortNumber() {
        return shortNumber;
    }

    public String getMemberEntityNumber() {
        return memberEntityNumber;
    }
}
