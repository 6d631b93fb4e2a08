/*
 * Exposes the search indices defined by BcmEsIndexEnum and produces their documents for one model.
 * getDocuments resolves the index name to an enum constant and selects the entity's columns by
 * each field's alias. It filters the rows by model through buildFilter and maps every row into a
 * document keyed by field name.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.es.EsIndexConfig;
import kd.epm.epbs.business.es.EsIndexField;
import kd.epm.epbs.common.annotation.SDKMsService;
import kd.epm.epbs.mservice.IEpicEsSyncService;
import kd.fi.bcm.business.papertemplate.PaperTemplateHelper;
import kd.fi.bcm.common.BcmEsIndexEnum;
import kd.fi.bcm.common.enums.papertemplate.PaperTemplateTypeEnum;

@SDKMsService(alias = "EpicEsSyncService")
public class BcmEpicEsSyncService implements IEpicEsSyncService {

    @Override
    public List<EsIndexConfig> getEsIndices() {
        // Adds one config per BcmEsIndexEnum constant, in declaration order.
        List<EsIndexConfig> configs = new ArrayList<>(8);
        for (BcmEsIndexEnum indexEnum : BcmEsIndexEnum.values()) {
            configs.add(indexEnum.getIndexConfig());
        }
        return configs;
    }

    @Override
    public List<Map<String, Object>> getDocuments(long modelId, String indexName) {
        // A zero model id, a null or empty index name, or a name that resolves to no constant
        // returns an immutable empty list.
        if (modelId == 0 || indexName == null || indexName.isEmpty()) {
            return Collections.emptyList();
        }

        BcmEsIndexEnum indexEnum = BcmEsIndexEnum.resolveIndexEnum(indexName);
        if (indexEnum == null) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> documents = new ArrayList<>();
        // The try block closes the DataSet even if mapping a row throws. Rows are collected into
        // documents from inside the lambda.
        try(DataSet ds = QueryServiceHelper.queryDataSet("BcmEpicEsSync",indexEnum.getEntityName(), String.join(",", collectFieldNames(indexEnum))
                , buildFilter(indexEnum.getEntityName(), modelId).toArray(new QFilter[0]), null)){
            ds.forEachRemaining(row -> {
                Map<String, Object> doc = new HashMap<>(indexEnum.getIndexConfig().getFields().size());
                for (EsIndexField field : indexEnum.getIndexConfig().getFields()) {
                    // Values are read by alias, which is the column name selected through
                    // collectFieldNames, and stored under the field's name. Both loops therefore
                    // walk the same field list of the same config.
                    doc.put(field.getName(), row.get(field.getAlias()));
                }
                documents.add(doc);
            });
        }
        return documents;
    }

    private List<String> collectFieldNames(BcmEsIndexEnum indexEnum) {
        List<EsIndexField> fields = indexEnum.getIndexConfig().getFields();
        List<String> names = new ArrayList<>(fields.size());
        for (EsIndexField f : fields) {
            names.add(f.getAlias());
        }
        return names;
    }

    /**
     * bcm_model rows are matched by their own id. bcm_papertemplate_inv rows must also belong to a
     * template catalog of type INVELIM for the model. Every other entity is filtered on model
     * only.
     */
    private List<QFilter> buildFilter(String entityName, long modelId) {
        List<QFilter> filterList = new ArrayList<>(16);
        if ("bcm_model".equals(entityName)) {
            filterList.add(new QFilter("id", "=", modelId));
            return filterList;
        } else if ("bcm_papertemplate_inv".equals(entityName)) {
            filterList.add( new QFilter("templatecatalog", "in",
                    PaperTemplateHelper.findTmpCatalogIds(modelId, PaperTemplateTypeEnum.INVELIM)));
            filterList.add( new QFilter("model", "=", modelId));
            return filterList;
        }
        filterList.add(new QFilter("model", "=", modelId));
        return filterList;
    }
}
