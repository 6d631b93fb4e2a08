/*
 * Answers lookups of products, models, dimensions and members through F7 strategies and static
 * MemberReader reads, turning missing or blank input into null, false or an empty map instead of
 * throwing. F7 queries read the "product" entry of the parameter map, resolve it to an
 * F7ProductEnum and pass the whole map to a list or a tree strategy, chosen by the product's
 * isTree flag. The two dimension-member methods first turn a model id into its model number, then
 * pick a lookup by dimension type in findMemberByDimType, and treat the shared
 * IDNumberTreeNode.NotFoundTreeNode sentinel as absent.
 */
package kd.fi.bcm.service;

import java.util.Collections;
import java.util.Map;

import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.service.f7.F7ProductEnum;
import kd.fi.bcm.service.f7.F7StrategyRegistryHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class FlowOperateServiceImpl implements FlowOperateService {
    @Override
    public Map<String, Object> getF7QueryResultByF7QueryParam(Map<String, Object> queryParam) {
        // A product value that is not a string is turned into its toString form; a missing key
        // gives null, which is still passed to ofKey.
        String productKey = queryParam.get("product") != null ? queryParam.get("product").toString() : null;
        F7ProductEnum product = F7ProductEnum.ofKey(productKey);
        // Only non-tree products are served here; a null product or a tree product gets an empty
        // map, so tree products must go through getF7TreeQueryResultByF7QueryParam.
        if (null != product && !product.isTree()) {
            return F7StrategyRegistryHelper.getListStrategy(product).execute(queryParam, product);
        }
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getF7TreeQueryResultByF7QueryParam(Map<String, Object> queryParam) {
        String productKey = queryParam.get("product") != null ? queryParam.get("product").toString() : null;
        // Blank keys such as "  " return early, before ofKey is called, unlike the list variant
        // above.
        if (StringUtils.isBlank(productKey)) return Collections.emptyMap();
        F7ProductEnum product = F7ProductEnum.ofKey(productKey);
        // The mirror of the list check: a product that is not a tree gets an empty map here, so
        // each product is answered by exactly one of the two methods.
        if (null != product && product.isTree()) {
            return F7StrategyRegistryHelper.getTreeStrategy(product).execute(queryParam, product);
        }
        return Collections.emptyMap();
    }

    @Override
    public Long getModelIdByModelSNum(String modelShowNum) {
        if (ObjectUtils.isEmpty(modelShowNum)) {
            return null;
        }
        return MemberReader.findModelIdByShowNum(modelShowNum);
    }

    @Override
    public String getDimensionName(long modelId, String dimensionNumber) {
        if (ObjectUtils.isEmpty(modelId) || ObjectUtils.isEmpty(dimensionNumber)) {
            return null;
        }
        Long dimensionId = MemberReader.getDimensionIdByNum(modelId, dimensionNumber);
        if (ObjectUtils.isEmpty(dimensionId)) {
            return null;
        }
        return MemberReader.getDimensionNameById(dimensionId);
    }

    @Override
    public String getModelNumberById(Long modelId) {
        if (modelId == null) {
            return null;
        }
        return MemberReader.findModelNumberById(modelId);
    }

    @Override
    public String getModelSNumberById(String modelId) {
        return MemberReader.findModelSNumberById(modelId);
    }

    @Override
    public String findEntityName(String modelNumber, String orgNumber) {
        IDNumberTreeNode node = MemberReader.findEntityMemberByNum(modelNumber, orgNumber);
        // A missing entity is detected by identity comparison with the shared sentinel, so the
        // sentinel's own name is never returned.
        return node != IDNumberTreeNode.NotFoundTreeNode ? node.getName() : null;
    }

    @Override
    public boolean isDimensionMemberExist(Long modelId, String dimType, String memberNum) {
        if (modelId == null || StringUtils.isBlank(dimType)) {
            return false;
        }
        String modelNum = MemberReader.findModelNumberById(modelId);
        if (modelNum == null) {
            return false;
        }
        // An unsupported dimType such as "account" falls through to the sentinel, so the answer is
        // false rather than an exception.
        IDNumberTreeNode node = findMemberByDimType(modelNum, dimType, memberNum);
        return node != IDNumberTreeNode.NotFoundTreeNode;
    }

    @Override
    public String findDimensionMemberName(Long modelId, String dimType, String memberNum) {
        if (modelId == null || StringUtils.isBlank(dimType)) {
            return null;
        }
        String modelNum = MemberReader.findModelNumberById(modelId);
        if (modelNum == null) {
            return null;
        }
        IDNumberTreeNode node = findMemberByDimType(modelNum, dimType, memberNum);
        if (node == IDNumberTreeNode.NotFoundTreeNode) {
            return null;
        }
        return node.getName();
    }

    /**
     * Matches dimType case-sensitively against five lower-case keys, all looked up by model
     * number; callers reject blank dimType first, because a null string in a switch throws
     * NullPointerException.
     */
    private IDNumberTreeNode findMemberByDimType(String modelNum, String dimType, String memberNum) {
        switch (dimType) {
            case "scenario":
                return MemberReader.findScenaMemberByNum(modelNum, memberNum);
            case "fy":
                return MemberReader.findFyMemberByNum(modelNum, memberNum);
            case "period":
                return MemberReader.findPeriodMemberByNum(modelNum, memberNum);
            case "currency":
                return MemberReader.findCurrencyMemberByNum(modelNum, memberNum);
            case "entity":
                return MemberReader.findEntityMemberByNum(modelNum, memberNum);
            default:
                return IDNumberTreeNode.NotFoundTreeNode;
        }
    }
}
