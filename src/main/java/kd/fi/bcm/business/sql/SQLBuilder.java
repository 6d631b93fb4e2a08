/*
 * Collects the parts of a cube query through setters and add methods and hands them back through
 * getters; it runs nothing itself. Select fields and measures keep the order they were added in,
 * repeats included.
 */
package kd.fi.bcm.business.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cube query: the cube, the dimensions to select, the measures, member filters by dimension and
 * a row limit.
 */
public class SQLBuilder {

    private final String cubeNumber;
    /**
     * Stays 0 until setTop is called.
     */
    private int top;
    private final List<String> measures = new ArrayList<>();
    private final List<String> selectFields = new ArrayList<>();
    private final Map<String, List<String>> filters = new LinkedHashMap<>();
    private boolean excludeNullData;
    private boolean excludeDynaData;

    public SQLBuilder(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }

    public String getCubeNumber() {
        return cubeNumber;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void addMeasures(String... measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    /**
     * Returns a new array on each call, so changing it leaves the builder's measures alone.
     */
    public String[] getMeasures() {
        return measures.toArray(new String[0]);
    }

    public void addSelectField(String... fields) {
        selectFields.addAll(Arrays.asList(fields));
    }

    /**
     * The live list is returned, so adding to it changes the query held here; getFilters behaves
     * the same way.
     */
    public List<String> getSelectFields() {
        return selectFields;
    }

    /**
     * A second call for the same dimension replaces its member list instead of adding to it, and
     * the dimension keeps its first-added position.
     */
    public void addFilter(String dim, String... members) {
        filters.put(dim, Arrays.asList(members));
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }

    public boolean isExcludeNullData() {
        return excludeNullData;
    }

    public void setExcludeNullData(boolean excludeNullData) {
        this.excludeNullData = excludeNullData;
    }

    public void setExcludeDynaData(boolean excludeDynaData) {
        this.excludeDynaData = excludeDynaData;
    }
}
