/*
 * Reads the report templates and the template catalogs of a model and returns each row as a plain
 * map, ordered by sequence in descending order. Both methods return an empty list for model id 0
 * without querying. Template maps carry the catalog id, or 0 when the template has no catalog.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.mservice.ISemanticService;

public class SemanticServiceImpl implements ISemanticService{

    @Override
    public List<Map<String, Object>> getTemplateData(long modelId) {
        if (modelId == 0){
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter("model", "=", modelId);
        // Only the listed fields are loaded; the catalog is read below as a referenced object.
        DynamicObject[] templates = BusinessDataServiceHelper.load("bcm_templateentity",
                "id,number,name,templatecatalog,description,sequence",
                qFilter.toArray(), "sequence desc");
        // The list is sized to the number of loaded templates, one map for each.
        List<Map<String, Object>> result = new ArrayList<>(templates.length);
        for (DynamicObject template : templates) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("id", template.getLong("id"));
            map.put("number", template.getString("number"));
            map.put("name", template.getString("name"));

            DynamicObject catalogDy = template.getDynamicObject("templatecatalog");

            //没有分组时传0
            map.put("templatecatalog", catalogDy != null ? catalogDy.getLong("id") : 0L);
            map.put("description", template.getString("description"));
            // sequence is read as an int, matching the descending sort used in the query.
            map.put("sequence", template.getInt("sequence"));

            result.add(map);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getTemplateCatalogData(long modelId) {
        // Zero is treated as no model, and no query is made.
        if (modelId == 0L) {
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter("model", "=", modelId);
        // The model field is loaded but not copied into the maps below.
        DynamicObject[] catalogs = BusinessDataServiceHelper.load("bcm_templatecatalog",
                "id,number,name, model,instruction,sequence",
                qFilter.toArray(), "sequence desc");
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(catalogs.length);
        for (DynamicObject catalog : catalogs) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("id", catalog.getLong("id"));
            map.put("number", catalog.getString("number"));
            map.put("name", catalog.getString("name"));
            map.put("instruction", catalog.getString("instruction"));
            map.put("sequence", catalog.getInt("sequence"));
            result.add(map);
        }
        return result;
    }
}
