package kd.fi.bcm.business.formula.calculate.ctx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where formulas are calculated: the model (cube), org, year, period, scenario and currency
 * numbers, the processes and further named properties.
 */
public class CalContext implements ICalContext {

    private final String model;
    private final String org;
    private final String year;
    private final String period;
    private final String scene;
    private List<String> processList = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    public CalContext(String model, String org, String year, String period, String scene, String currency) {
        this.model = model;
        this.org = org;
        this.year = year;
        this.period = period;
        this.scene = scene;
    }

    public String getCubeNumber() {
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

    public List<String> getProcessList() {
        return processList;
    }

    public void setProcessList(List<String> processList) {
        this.processList = processList;
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }
}
