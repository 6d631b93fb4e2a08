// Stand-in for the host platform: a forward cursor over query rows.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
