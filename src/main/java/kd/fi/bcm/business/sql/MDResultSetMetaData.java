/*
 * Keeps the ordered column names of a result; MDResultSet.asMap reads the last one as the measure
 * and all earlier ones as the key.
 */
package kd.fi.bcm.business.sql;

import java.util.List;

/**
 * The columns of a cube query result: the selected dimensions, then the measures.
 */
public class MDResultSetMetaData {

    private final List<MDColumn> metaDatas;

    public MDResultSetMetaData(List<MDColumn> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public List<MDColumn> getMetaDatas() {
        return metaDatas;
    }

    public static class MDColumn {

        private final String mdName;

        public MDColumn(String mdName) {
            this.mdName = mdName;
        }

        public String getMdName() {
            return mdName;
        }
    }
}
