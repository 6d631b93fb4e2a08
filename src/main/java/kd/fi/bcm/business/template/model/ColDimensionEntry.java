/*
 * Wraps the Dimension of one column axis of a template area.
 */
package kd.fi.bcm.business.template.model;

public class ColDimensionEntry {

    private final Dimension dimension;

    public ColDimensionEntry(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return dimension;
    }
}
