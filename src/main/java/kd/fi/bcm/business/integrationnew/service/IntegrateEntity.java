package kd.fi.bcm.business.integrationnew.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bcm.business.model.SimpleItem;

/**
 * An integration task: the model and dimension members it runs for, and the org-scheme pairs to run.
 */
public class IntegrateEntity {

    private SimpleItem model;
    private SimpleItem scene;
    private SimpleItem year;
    private SimpleItem period;
    private SimpleItem currency;
    private final List<Map<String, Object>> orgSchemePairs = new ArrayList<>();

    public void setModel(Long id, String number) {
        model = SimpleItem.newOne(id, number);
    }

    public void setScene(Long id, String number) {
        scene = SimpleItem.newOne(id, number);
    }

    public void setYear(Long id, String number) {
        year = SimpleItem.newOne(id, number);
    }

    public void setPeriod(Long id, String number) {
        period = SimpleItem.newOne(id, number);
    }

    public void setCurrency(Long id, String number) {
        currency = SimpleItem.newOne(id, number);
    }

    public void addOrgSchemePair(Long orgId, String orgNumber, Long schemeId, String schemeNumber) {
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("org", SimpleItem.newOne(orgId, orgNumber));
        pair.put("scheme", SimpleItem.newOne(schemeId, schemeNumber));
        orgSchemePairs.add(pair);
    }

    public SimpleItem getModel() {
        return model;
    }

    public SimpleItem getScene() {
        return scene;
    }

    public SimpleItem getYear() {
        return year;
    }

    public SimpleItem getPeriod() {
        return period;
    }

    public SimpleItem getCurrency() {
        return currency;
    }

    public List<Map<String, Object>> getOrgSchemePairs() {
        return orgSchemePairs;
    }
}
