/*
 * Implements the sync interface by delegating model, dimension, member and template reads to
 * BcmModelService, BcmDimensionService and SemanticServiceImpl, and adds change detection on top.
 * batchHasDataChanges runs hasDataChanges once per model. That check stops at the first sign of
 * change: the model row first, then each entity in entities, then dimension members through
 * getChangedMembers. A missing since time counts as a change.
 */
package kd.fi.bcm.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.model.dimension.EpmBizModel;
import kd.epm.epbs.business.model.dimension.EpmBusinessDomain;
import kd.epm.epbs.business.model.dimension.EpmDimension;
import kd.epm.epbs.business.model.dimension.EpmMember;
import kd.epm.epbs.common.annotation.SDKMsService;
import kd.epm.epbs.mservice.IEpicSyncService;

@SDKMsService(alias = "EpicSyncService")
public class BcmEpicSyncService implements IEpicSyncService {

    /**
     * The delegates are created directly with this instance and shared by all of its calls.
     */
    private final BcmModelService modelService = new BcmModelService();
    private final BcmDimensionService dimensionService = new BcmDimensionService();
    private final SemanticServiceImpl semanticService = new SemanticServiceImpl();

    private static final String BCM_MODEL = "bcm_model";
    private static final String BCM_DIMENSION = "bcm_dimension";
    private static final String BCM_CSLSCHEME = "bcm_cslscheme";
    private static final String BCM_TEMPLATE_ENTITY = "bcm_templateentity";
    private static final String BCM_TEMPLATE_CATALOG = "bcm_templatecatalog";
    /**
     * Entities checked by model and modifytime, in this order. The first one with a row modified
     * after the since time ends the check, so later entries are not queried.
     */
    private static final String[] entities = new String[] {
            BCM_DIMENSION,
            BCM_CSLSCHEME,
            BCM_TEMPLATE_ENTITY,
            BCM_TEMPLATE_CATALOG
    };

    // ================================================================
    // 模型
    // ================================================================

    @Override
    public List<EpmBusinessDomain> getBusinessDomainList(long modelId) {
        return modelService.getBusinessDomainList(modelId);
    }

    @Override
    public List<EpmBizModel> getBizModelList(long modelId) {
        return modelService.getBizModelList(modelId);
    }

    @Override
    public List<EpmDimension> getDimensionsWithViews(long modelId) {
        return dimensionService.getDimensionsWithViews(modelId);
    }

    @Override
    public List<Long> getMemberIds(long modelId, long dimId, int page, int size) {
        return dimensionService.getMemberIds(modelId, dimId, page, size);
    }

    @Override
    public List<EpmMember> getChangedMembers(long modelId, long dimId, Date sinceTime,
                                             int page, int size) {
        return dimensionService.getChangedMembers(modelId, dimId, sinceTime, page, size);
    }

    @Override
    public List<Map<String, Object>> getTemplateData(long modelId) {
        return semanticService.getTemplateData(modelId);
    }

    @Override
    public List<Map<String, Object>> getTemplateCatalogData(long modelId) {
        return semanticService.getTemplateCatalogData(modelId);
    }

    // ================================================================
    // 变更感知
    // ================================================================

    @Override
    public Map<Long, Boolean> batchHasDataChanges(List<Long> modelIds, Map<Long, Date> sinceTimeMap) {
        // Null or empty modelIds gives an immutable empty map. A null sinceTimeMap, or a model
        // with no entry in it, passes a null since time, which reports a change.
        if (modelIds == null || modelIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Boolean> result = new HashMap<>(modelIds.size());
        for (Long modelId : modelIds) {
            Date sinceTime = sinceTimeMap != null ? sinceTimeMap.get(modelId) : null;
            // Each model runs its own queries; a duplicate id in modelIds is queried again and
            // still leaves one entry in the map.
            result.put(modelId, hasDataChanges(modelId, sinceTime));
        }
        return result;
    }

    private boolean hasDataChanges(long modelId, Date sinceTime) {
        // Without a since time there is nothing to compare against, so a change is reported
        // without any query.
        if (sinceTime == null) {
            return true;
        }

        // 模型本身是否更新
        DynamicObjectCollection modelResult = QueryServiceHelper.query(BCM_MODEL,
                "id", new QFilter[]{new QFilter("id", "=", modelId)
                        .and(new QFilter("modifytime", ">", sinceTime))});
        // Only a strictly later modifytime counts here, whereas getChangedMembers also returns
        // members modified exactly at sinceTime.
        if (modelResult != null && !modelResult.isEmpty()) {
            return true;
        }

        for (String entity : entities) {
            DynamicObjectCollection result = QueryServiceHelper.query(entity,
                    "id", new QFilter[]{new QFilter("model", "=", modelId)
                            .and(new QFilter("modifytime", ">", sinceTime))});
            if (result != null && !result.isEmpty()) {
                return true;
            }
        }

        // 检查维度成员是否有变更
        return hasMemberDataChanges(modelId, sinceTime);
    }

    /**
     * 检查该模型下是否有维度成员在 sinceTime 之后更新过
     */
    private boolean hasMemberDataChanges(long modelId, Date sinceTime) {
        // A model with no dimensions cannot have changed members, so the loop is skipped.
        DynamicObjectCollection dims = QueryServiceHelper.query(BCM_DIMENSION,
                "id", new QFilter[]{new QFilter("model", "=", modelId)});
        if (dims == null || dims.isEmpty()) {
            return false;
        }

        // One getChangedMembers call per dimension from row 0 with size 1, so at most one member
        // is read, though each call still loads the dimension and checks its schemes.
        for (DynamicObject dim : dims) {
            long dimId = dim.getLong("id");
            // A non-empty page means at least one member of this dimension has modifytime at or
            // after sinceTime.
            List<EpmMember> members = dimensionService.getChangedMembers(modelId, dimId, sinceTime, 0, 1);
            if (members != null && !members.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
