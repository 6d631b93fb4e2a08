/*
 * Answers the data-integration service's request for a model's dimensions. It reads the model's
 * dimension objects from the member cache, optionally narrows them to those a business model uses,
 * and returns each kept dimension's id mapped to four of its string fields.
 */
package kd.fi.bcm.business.integration.di.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.business.di.spi.IDISpiService;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.common.cache.MemberReader;

public class DIBcmSpiServiceImpl implements IDISpiService {

    /**
     * The model's dimensions by id, each with number, name, shortnumber and membermodel; with a
     * business model, only the system dimensions and the business model's own dimensions.
     */
    @Override
    public Map<Long, Map<String, Object>> getAllDimenNumberByModel(Long modelId, Long busModelId) {
        // A null or zero business model id leaves bizDims null, which turns the filter off so
        // every dimension is kept. Otherwise it holds the dimension numbers taken from the
        // business model's dimension field entries.
        Set<String> bizDims = busModelId == null || busModelId == 0L ? null : new ExtendsModel(busModelId)
                .getDimFieldEntry().stream().map(entry -> entry.getDimension().getNumber()).collect(Collectors.toSet());
        // Keeps the order in which the cache yields the dimensions.
        Map<Long, Map<String, Object>> dims = new LinkedHashMap<>();
        for (DynamicObject dim : MemberReader.getDimDyoByModelId(modelId).values()) {
            if (bizDims == null || dim.getBoolean("issysdimension") || bizDims.contains(dim.getString("number"))) {
                Map<String, Object> info = new HashMap<>(8);
                for (String field : new String[] {"number", "name", "shortnumber", "membermodel"}) {
                    info.put(field, dim.getString(field));
                }
                dims.put(dim.getLong("id"), info);
            }
        }
        return dims;
    }
}
