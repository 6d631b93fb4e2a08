/*
 * Holds one report data query as a mutable bean. The collection fields start as an empty list or
 * an empty insertion-ordered map, so a new parameter can be filled through its getters without
 * null checks. The scalar fields stay null until they are set.
 */
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What report data to read: the model, templates, orgs, the scenario / year / period / currency
 * members and the members of other dimensions.
 */
public class ReportRowDataQueryParam {

    private String modelNum;
    private List<String> tmps = new ArrayList<>();
    private List<String> orgs = new ArrayList<>();
    private String sceneNum;
    private String year;
    private String period;
    private String currency;
    /**
     * LinkedHashMap keeps the dimensions in the order they were put, so code that walks
     * getDim2Mems sees that order; setDim2Mems replaces it with the caller's map and that map's
     * ordering.
     */
    private Map<String, String> dim2Mems = new LinkedHashMap<>();

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this parameter.
     */
    public List<String> getTmps() {
        return tmps;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here; passing null makes
     * getTmps return null.
     */
    public void setTmps(List<String> tmps) {
        this.tmps = tmps;
    }

    public List<String> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<String> orgs) {
        this.orgs = orgs;
    }

    public String getSceneNum() {
        return sceneNum;
    }

    public void setSceneNum(String sceneNum) {
        this.sceneNum = sceneNum;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Map<String, String> getDim2Mems() {
        return dim2Mems;
    }

    public void setDim2Mems(Map<String, String> dim2Mems) {
        this.dim2Mems = dim2Mems;
    }
}
