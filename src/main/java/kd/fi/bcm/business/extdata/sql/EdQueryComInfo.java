/*
 * Mutable query description built by callers and read by ExtDataServiceHelper.queryData and
 * queryDataset. The model, group and extension model are fixed in the constructor, and the
 * selections, filters and flags are set afterwards, before the query runs.
 */
package kd.fi.bcm.business.extdata.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * A query of one extension model's data: the dimension and extension fields to select, member
 * filters by dimension, a custom filter, summing and multi-org mapping.
 */
public class EdQueryComInfo {

    private final String modelShowNumber;
    private final String extGroupNumber;
    private final String extModelNumber;
    /**
     * The Boolean setters turn null into false, so these flags never need null checks.
     */
    private boolean needSum;
    private boolean multiOrg;
    private boolean external;
    /**
     * Keys are target org numbers. Each value must be a Collection of source org numbers, because
     * queryData casts it.
     */
    private Map<String, Object> mulOrgNumMap;
    /**
     * Both select arrays default to empty so queryData can stream them without a setter call; a
     * set array is stored as given.
     */
    private String[] extselects = new String[0];
    private String[] dimselects = new String[0];
    /**
     * Insertion order is the order the conditions are added. Adding the same dimension again
     * replaces its members, and an empty array adds no condition.
     */
    private final Map<String, String[]> dimFilters = new LinkedHashMap<>();
    /**
     * Null means no extra condition.
     */
    private QFilter customFilter;
    /**
     * Read only by queryDataset, which then converts values by their field's data type.
     */
    private boolean dataUseInQuery;

    public EdQueryComInfo(String modelShowNumber, String extGroupNumber, String extModelNumber) {
        this.modelShowNumber = modelShowNumber;
        this.extGroupNumber = extGroupNumber;
        this.extModelNumber = extModelNumber;
    }

    public String getModelShowNumber() {
        return modelShowNumber;
    }

    public String getExtGroupNumber() {
        return extGroupNumber;
    }

    public String getExtModelNumber() {
        return extModelNumber;
    }

    public boolean isNeedSum() {
        return needSum;
    }

    public void setNeedSum(Boolean needSum) {
        this.needSum = Boolean.TRUE.equals(needSum);
    }

    public boolean isMultiOrg() {
        return multiOrg;
    }

    public void setMultiOrg(Boolean multiOrg) {
        this.multiOrg = Boolean.TRUE.equals(multiOrg);
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public Map<String, Object> getMulOrgNumMap() {
        return mulOrgNumMap;
    }

    @SuppressWarnings("unchecked")
    public void setMulOrgNumMap(Map mulOrgNumMap) {
        this.mulOrgNumMap = mulOrgNumMap;
    }

    public String[] getExtselects() {
        return extselects;
    }

    public void setExtselects(String[] extselects) {
        this.extselects = extselects;
    }

    public String[] getDimselects() {
        return dimselects;
    }

    public void setDimselects(String[] dimselects) {
        this.dimselects = dimselects;
    }

    public Map<String, String[]> getDimFilters() {
        return dimFilters;
    }

    public void addDimFilter(String dim, String[] members) {
        dimFilters.put(dim, members);
    }

    public QFilter getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(QFilter customFilter) {
        this.customFilter = customFilter;
    }

    public boolean isDataUseInQuery() {
        return dataUseInQuery;
    }

    public void setDataUseInQuery(boolean dataUseInQuery) {
        this.dataUseInQuery = dataUseInQuery;
    }
}
