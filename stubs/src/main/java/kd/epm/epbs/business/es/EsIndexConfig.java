// Stand-in for the other application's module (epbs): the definition of a search index.
package kd.epm.epbs.business.es;

import java.util.List;

public class EsIndexConfig {

    private final String indexName;
    private final List<EsIndexField> fields;

    public EsIndexConfig(String indexName, List<EsIndexField> fields) {
        this.indexName = indexName;
        this.fields = fields;
    }

    public String getIndexName() {
        return indexName;
    }

    public List<EsIndexField> getFields() {
        return fields;
    }
}
