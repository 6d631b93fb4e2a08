/*
 * Holds the scope of a merge operation. Model, scenario, year and period are fixed at creation,
 * while the orgs can change. Batch operations such as stageOp walk getOrgList, and single-org ones
 * such as execMerge use getOrg.
 */
package kd.fi.bcm.business.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fixed dimensions of a merge operation: model, scenario, year, period and the orgs (or the one org).
 */
public class FixedItem {

    private final SimpleItem model;
    private final SimpleItem scenario;
    private final SimpleItem year;
    private final SimpleItem period;
    /**
     * Starts empty, so an item without orgs makes the batch operations do nothing.
     */
    private List<SimpleItem> orgList = new ArrayList<>();
    private SimpleItem org;

    private FixedItem(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period) {
        this.model = model;
        this.scenario = scenario;
        this.year = year;
        this.period = period;
    }

    public static FixedItem newOne(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period) {
        return new FixedItem(model, scenario, year, period);
    }

    /**
     * Stores the caller's list itself and leaves org as it was, so getOrg may then be null or not
     * in the list.
     */
    public void setOrgList(List<SimpleItem> orgList) {
        this.orgList = orgList;
    }

    public List<SimpleItem> getOrgList() {
        return orgList;
    }

    /**
     * Unboxes the id, so a null id on the model item throws here. The other id getters do the
     * same.
     */
    public long getModelId() {
        return model.getId();
    }

    public long getScenarioId() {
        return scenario.getId();
    }

    public long getFyId() {
        return year.getId();
    }

    public long getPeriodId() {
        return period.getId();
    }

    public static FixedItem newOne(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period, SimpleItem org) {
        FixedItem item = newOne(model, scenario, year, period);
        item.setOrg(org);
        return item;
    }

    /** Makes the org the item's org and the only one of its orgs. */
    public void setOrg(SimpleItem org) {
        this.org = org;
        // A fresh ArrayList keeps the list modifiable, unlike the singleton list it wraps.
        orgList = new ArrayList<>(Collections.singletonList(org));
    }

    public SimpleItem getOrg() {
        return org;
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
}
