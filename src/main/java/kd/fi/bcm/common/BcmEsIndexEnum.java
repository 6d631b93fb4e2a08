/*
 * Ties each search index name to the entity its rows come from. At class load it builds the index
 * configuration and its field list once. resolveIndexEnum maps an index name back to its constant.
 */
package kd.fi.bcm.common;

import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.business.es.EsIndexConfig;
import kd.epm.epbs.business.es.EsIndexField;

/**
 * The search indices published to the other application: one per entity, each field given as
 * "documentKey=property", or as the property alone when the key is the same.
 */
public enum BcmEsIndexEnum {

    MODEL("bcm_model_index", "bcm_model", "id", "number", "name", "shownumber", "description"),
    DIMENSION("bcm_dimension_index", "bcm_dimension", "id", "number", "name", "shortnumber", "modelId=model"),
    CSLSCHEME("bcm_cslscheme_index", "bcm_cslscheme", "id", "number", "name", "dimensionId=dimension_id", "modelId=model"),
    TEMPLATE("bcm_template_index", "bcm_templateentity", "id", "number", "name", "description",
            "catalogId=templatecatalog", "modelId=model"),
    TEMPLATE_CATALOG("bcm_templatecatalog_index", "bcm_templatecatalog", "id", "number", "name", "instruction",
            "modelId=model"),
    INV_PAPER_TEMPLATE("bcm_papertemplate_inv_index", "bcm_papertemplate_inv", "id", "number", "name",
            "catalogId=templatecatalog", "modelId=model");

    /**
     * Entity the index is filled from, e.g. bcm_model for MODEL.
     */
    private final String entityName;
    private final EsIndexConfig indexConfig;

    BcmEsIndexEnum(String indexName, String entityName, String... fields) {
        this.entityName = entityName;
        List<EsIndexField> indexFields = new ArrayList<>(fields.length);
        for (String field : fields) {
            // A field without "=" splits into one part, so the first and last parts are the same:
            // "number" gives ("number", "number") and "modelId=model" gives ("modelId", "model").
            // With two "=" signs, only the first and last parts are kept.
            String[] nameAndAlias = field.split("=");
            indexFields.add(new EsIndexField(nameAndAlias[0], nameAndAlias[nameAndAlias.length - 1]));
        }
        this.indexConfig = new EsIndexConfig(indexName, indexFields);
    }

    public String getEntityName() {
        return entityName;
    }

    public EsIndexConfig getIndexConfig() {
        return indexConfig;
    }

    /** The index of that name; null when there is none. */
    public static BcmEsIndexEnum resolveIndexEnum(String indexName) {
        // Linear scan over the constants. equals is called on the stored name, so a null indexName
        // matches nothing and null is returned.
        for (BcmEsIndexEnum index : values()) {
            if (index.indexConfig.getIndexName().equals(indexName)) {
                return index;
            }
        }
        return null;
    }
}
