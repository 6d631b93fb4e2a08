package kd.fi.bcm.business.model;

/**
 * A member or model by id and number.
 */
public class SimpleItem {

    private final Long id;
    private final String number;

    private SimpleItem(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public static SimpleItem newOne(Long id, String number) {
        return new SimpleItem(id, number);
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
