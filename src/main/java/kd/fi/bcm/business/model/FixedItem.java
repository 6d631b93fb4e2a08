package kd.fi.bcm.business.model;

/**
 * The fixed members of a run: model, scenario, year, period and org.
 */
public class FixedItem {

    private final SimpleItem model;
    private final SimpleItem scenario;
    private final SimpleItem year;
    private final SimpleItem period;
    private SimpleItem org;

    private FixedItem(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period) {
        this.model = model;
        this.scenario = scenario;
        this.year = year;
        this.period = period;
    }

    public static FixedItem newOne(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period, SimpleItem org) {
        FixedItem item = new FixedItem(model, scenario, year, period);
        item.setOrg(org);
        return item;
    }

    public SimpleItem getModel() {
        return model;
    }

    public SimpleItem getScenario() {
        return scenario;
    }

    public SimpleItem getYear() {
        return year;
    }

    public SimpleItem getPeriod() {
        return period;
    }

    public SimpleItem getOrg() {
        return org;
    }

    public void setOrg(SimpleItem org) {
        this.org = org;
    }
}
