/*
 * Fixes the model, scenario, year, period and org/template pairs at construction and carries three
 * settable options. Of those options only reCollect can be read back here. DataCollectService
 * checks it for each pair to decide whether to delete existing records first. Set the options
 * before the run starts.
 */
package kd.fi.bcm.spread.datacollect;

import com.google.common.collect.Multimap;

import kd.fi.bcm.business.model.SimpleItem;

/**
 * What a data collection runs on: a model, scenario, year and period, and the templates to
 * collect for each org.
 */
public class DCContext {

    private final SimpleItem model;
    private final SimpleItem scenario;
    private final SimpleItem year;
    private final SimpleItem period;
    /**
     * Keyed by org id with template ids as values, so one org can carry several templates. The
     * same map is kept, not copied, so changes the caller makes after construction reach the
     * collection run.
     */
    private final Multimap<Long, Long> orgTemplates;
    private boolean sort;
    /**
     * False by default, so records are added without removing earlier ones unless
     * setReCollect(true) is called before the run.
     */
    private boolean reCollect;
    private Object realSelectRow;

    public DCContext(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period, Multimap<Long, Long> orgTemplates) {
        this.model = model;
        this.scenario = scenario;
        this.year = year;
        this.period = period;
        this.orgTemplates = orgTemplates;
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

    public Multimap<Long, Long> getOrgTemplates() {
        return orgTemplates;
    }

    public boolean isReCollect() {
        return reCollect;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public void setReCollect(boolean reCollect) {
        this.reCollect = reCollect;
    }

    public void setRealSelectRow(Object realSelectRow) {
        this.realSelectRow = realSelectRow;
    }
}
