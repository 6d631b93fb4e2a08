/*
 * Holds the member numbers of one calculation and the processes it covers, which CalculateService
 * reads. The model number also serves as the cube number. Properties are free-form key/value data
 * kept in a HashMap.
 */
package kd.fi.bcm.business.formula.calculate.ctx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A calculation over one model, org, year, period, scenario and currency (all by number), with
 * further properties by key.
 */
public class CalContext implements ICalContext {

    private final String model;
    private final String org;
    private final String year;
    private final String period;
    private final String scene;
    private final String currency;
    /**
     * An unknown key gives null from getProperty; a repeated key overwrites.
     */
    private final Map<String, Object> properties = new HashMap<>();

    public CalContext(String model, String org, String year, String period, String scene, String currency) {
        this.model = model;
        this.org = org;
        this.year = year;
        this.period = period;
        this.scene = scene;
        this.currency = currency;
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public String getModel() {
        return model;
    }

    public String getOrg() {
        return org;
    }

    public String getYear() {
        return year;
    }

    public String getPeriod() {
        return period;
    }

    public String getScene() {
        return scene;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Starts empty. CalculateService expands each entry to its process subtree, and an empty list
     * means no processes are queried.
     */
    private List<String> processList = new ArrayList<>();

    public String getCubeNumber() {
        // The cube is addressed by the model number itself.
        return model;
    }

    public List<String> getProcessList() {
        return processList;
    }

    public void setProcessList(List<String> processList) {
        // The given list is stored as is, not copied, so later changes to it are visible here.
        this.processList = processList;
    }
}
