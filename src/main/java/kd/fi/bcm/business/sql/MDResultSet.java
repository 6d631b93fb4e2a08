package kd.fi.bcm.business.sql;

public class MDResultSet {

    private final Row[] rows;
    private final MDResultSetMetaData metaData;

    public MDResultSet(Row[] rows, MDResultSetMetaData metaData) {
        this.rows = rows;
        this.metaData = metaData;
    }

    public Row[] getRows() {
        return rows;
    }

    public MDResultSetMetaData getMetaData() {
        return metaData;
    }
}
