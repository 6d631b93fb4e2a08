/*
 * Holds one area of a template by its range text, together with its row and column dimension
 * entries in the order TemplateUtil parsed them. TemplateModel.findAreaByArea finds an area by
 * that range, ignoring case.
 */
package kd.fi.bcm.business.template.model;

import java.util.List;

/**
 * A dimension area of a template: its range and its row and column dimensions.
 */
public class AreaRangeEntry {

    private final String areaRange;
    private final List<RowDimensionEntry> rowDimEntries;
    private final List<ColDimensionEntry> colDimEntries;

    public AreaRangeEntry(String areaRange, List<RowDimensionEntry> rowDimEntries, List<ColDimensionEntry> colDimEntries) {
        this.areaRange = areaRange;
        this.rowDimEntries = rowDimEntries;
        this.colDimEntries = colDimEntries;
    }

    public String getAreaRange() {
        return areaRange;
    }

    public List<RowDimensionEntry> getRowDimEntries() {
        return rowDimEntries;
    }

    public List<ColDimensionEntry> getColDimEntries() {
        return colDimEntries;
    }
}
