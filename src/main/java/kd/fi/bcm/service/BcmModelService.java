/*
 * Builds the business domain and business model views of a bcm_model row for the EPM interface.
 * getBusinessDomainList returns the model as a domain with a fixed localized name. getBizModelList
 * returns a single business model listing the model's dimensions with their view ids, using the
 * same scheme conditions and dimension-id fallback as BcmDimensionService. Both number their
 * results from 1 through setDseqByIndex.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.model.dimension.EpmBizModel;
import kd.epm.epbs.business.model.dimension.EpmBusinessDomain;
import kd.epm.epbs.common.annotation.SDKMsService;
import kd.epm.epbs.common.enums.model.EpicBizModelTypeEnum;
import kd.epm.epbs.mservice.IEpmModelService;

@SDKMsService(alias = "EpmModelService")
public class BcmModelService implements IEpmModelService {

    private static final String BCM_MODEL = "bcm_model";
    private static final String BCM_DIMENSION = "bcm_dimension";
    private static final String BCM_CSLSCHEME = "bcm_cslscheme";

    @Override
    public List<EpmBusinessDomain> getBusinessDomainList(long modelId) {
        // A zero model id is rejected with a business exception here, while
        // BcmDimensionService.getDimensionsWithViews returns an empty list for it.
        if (modelId == 0) {
            throw new KDBizException(ResManager.loadKDString("请指定体系ID", "BcmModelService_1", "fi-bcm-mservice"));
        }
        QFilter qFilter = new QFilter("id", "=", modelId);
        // Rows are ordered by createtime, then id, and that order fixes the dseq values assigned
        // below.
        DynamicObject[] modelObjects = BusinessDataServiceHelper.load(BCM_MODEL, "id,number,name", qFilter.toArray(), "createtime, id");
        List<EpmBusinessDomain> domains = Arrays.stream(modelObjects)
                .map(o -> {
                    long id = o.getLong("id");
                    String number = o.getString("number");
                    // Every domain gets the same localized name rather than the model's own name,
                    // and its parent is the requested modelId.
                    ILocaleString name = new LocaleString(ResManager.loadKDString("多维模型", "BcmModelService_2", "fi-bcm-mservice"));
                    return new EpmBusinessDomain(id, number, name, modelId);
                })
                .collect(Collectors.toList());
        setDseqByIndex(domains, EpmBusinessDomain::setDseq);
        return domains;
    }

    @Override
    public List<EpmBizModel> getBizModelList(long modelId) {
        if (modelId == 0) {
            throw new KDBizException(ResManager.loadKDString("请指定体系ID", "BcmModelService_1", "fi-bcm-mservice"));
        }

        DynamicObject model = BusinessDataServiceHelper.loadSingle(BCM_MODEL,
                "id,shownumber,name,description",
                new QFilter("id", "=", modelId).toArray());
        // An unknown model id returns an empty list instead of throwing.
        if (model == null) {
            return new ArrayList<>(0);
        }

        EpmBizModel bizModel = new EpmBizModel(model.getLong("id"),
                model.getString("shownumber"), model.getLocaleString("name"),modelId);
        // The business domain id is the model id, matching the domain id that
        // getBusinessDomainList produces.
        bizModel.setBusinessDomainId(modelId);
        bizModel.setType(EpicBizModelTypeEnum.MULTI.getValue());
        bizModel.setDescription(model.getLocaleString("description"));

        // 该模型下的主维度
        DynamicObject[] dimObjects = BusinessDataServiceHelper.load(BCM_DIMENSION,
                "id,number,name,issysdimension,dseq",
                new QFilter("model", "=", modelId).toArray(), "dseq");

        // When the model has no dimensions, the scheme query is skipped and dims are never set on
        // the business model.
        if (dimObjects.length > 0) {
            // 一次查询该模型下所有维度的视图方案，按dimension_id分组
            QFilter schemeFilter = new QFilter("model", "=", modelId)
                    .and("isenable", "=", true)
                    .and("nodetype", "=", "1")
                    .and("number", "!=", "DefaultRateScheme");
            DynamicObject[] schemes = BusinessDataServiceHelper.load(BCM_CSLSCHEME, "id,dimension_id",
                    schemeFilter.toArray());

            // 按dimension_id分组
            Map<Long, List<Long>> viewsByDim = new HashMap<>();
            for (DynamicObject scheme : schemes) {
                viewsByDim.computeIfAbsent(scheme.getLong("dimension_id"), k -> new ArrayList<>())
                        .add(scheme.getLong("id"));
            }

            List<EpmBizModel.BizModelDim> dims = new ArrayList<>(dimObjects.length);
            for (DynamicObject o : dimObjects) {
                long dimId = o.getLong("id");
                EpmBizModel.BizModelDim dim = new EpmBizModel.BizModelDim();
                dim.setDimensionId(dimId);
                dim.setDimNumber(o.getString("number"));
                dim.setDimName(o.getLocaleString("name"));
                dim.setMetric(false);

                List<Long> views = viewsByDim.get(dimId);
                // Without schemes, a dimension's only view id is its own id, matching the fallback
                // view that getDimensionsWithViews creates; e.g. dimension 7 with no schemes gets
                // views [7].
                dim.setViews(views != null && !views.isEmpty() ? views : Collections.singletonList(dimId));
                // createType is "8" when issysdimension is set and "9" otherwise.
                dim.setCreateType(o.getBoolean("issysdimension") ? "8" : "9");
                dims.add(dim);
            }
            bizModel.setDims(dims);
        }

        List<EpmBizModel> result = new ArrayList<>(1);
        result.add(bizModel);
        setDseqByIndex(result, EpmBizModel::setDseq);
        return result;
    }

    /**
     * Assigns 1-based positions as dseq, e.g. a list of three items gets 1, 2 and 3; an empty list
     * is left unchanged.
     */
    private <T> void setDseqByIndex(List<T> list, BiConsumer<T, Integer> setter) {
        for (int i = 0; i < list.size(); i++) {
            setter.accept(list.get(i), i + 1);
        }
    }
}
