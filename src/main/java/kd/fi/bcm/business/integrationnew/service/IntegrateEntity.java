/*
 * A mutable carrier that callers fill and that IntegrateDispatcher2.submitTask2 and
 * IntegrationUtil.saveRateSchemeCurrency2IntEntity read. Each single member is kept as an (id,
 * number) pair and stays null until its setter runs. The collection fields start empty and are
 * handed out live, so callers add to them through the getters.
 */
package kd.fi.bcm.business.integrationnew.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bcm.common.Pair;

/**
 * One integration run: the model, scenario, year, period and currency it writes into (id and
 * number each), the org and scheme pairs it runs, and the currencies of its rate schemes.
 */
public class IntegrateEntity {

    private Pair<Long, String> model;
    private Pair<Long, String> scene;
    private Pair<Long, String> year;
    private Pair<Long, String> period;
    private Pair<Long, String> currency;
    /**
     * Insertion-ordered, so the JSON written for a run lists the parameters in the order they were
     * put.
     */
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    /**
     * Filled only through the live getter. IntegrationUtil avoids duplicates here with a contains
     * check before each add.
     */
    private final List<Pair<Long, String>> currency4Rate = new ArrayList<>();
    /**
     * Pairs are appended without a duplicate check, so adding the same org and scheme twice
     * produces two execution log rows on submit.
     */
    private final List<Pair<Pair<Long, String>, Pair<Long, String>>> orgSchemePairs = new ArrayList<>();

    /**
     * Each setter replaces the previous pair outright.
     */
    public void setModel(Long id, String number) {
        model = new Pair<>(id, number);
    }

    public void setScene(Long id, String number) {
        scene = new Pair<>(id, number);
    }

    public void setYear(Long id, String number) {
        year = new Pair<>(id, number);
    }

    public void setPeriod(Long id, String number) {
        period = new Pair<>(id, number);
    }

    public void setCurrency(Long id, String number) {
        currency = new Pair<>(id, number);
    }

    public void putCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void addOrgSchemePair(Long orgId, String orgNumber, Long schemeId, String schemeNumber) {
        orgSchemePairs.add(new Pair<>(new Pair<>(orgId, orgNumber), new Pair<>(schemeId, schemeNumber)));
    }

    public Pair<Long, String> getModel() {
        return model;
    }

    public Pair<Long, String> getScene() {
        return scene;
    }

    public Pair<Long, String> getYear() {
        return year;
    }

    public Pair<Long, String> getPeriod() {
        return period;
    }

    public Pair<Long, String> getCurrency() {
        return currency;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public List<Pair<Long, String>> getCurrency4Rate() {
        return currency4Rate;
    }

    /** Each pair as ((org id, org number), (scheme id, scheme number)). */
    public List<Pair<Pair<Long, String>, Pair<Long, String>>> getOrgSchemePairs() {
        return orgSchemePairs;
    }
}
