/*
 * Names one column of an EDResultSet by the selected dimension or extension number.
 */
package kd.fi.bcm.business.extdata.sql;

public class EDColumn {

    private final String mdName;

    public EDColumn(String mdName) {
        this.mdName = mdName;
    }

    public String getMdName() {
        return mdName;
    }
}
