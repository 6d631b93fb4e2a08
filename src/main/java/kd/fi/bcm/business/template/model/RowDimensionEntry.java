/*
 * Wraps the Dimension of one row axis of a template area.
 */
package kd.fi.bcm.business.template.model;

public class RowDimensionEntry {

    private final Dimension dimension;

    public RowDimensionEntry(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return dimension;
    }
}
