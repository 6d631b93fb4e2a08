/*
 * Expands one request that may hold several periods, entities and templates into one parameter map
 * per combination. splitMultiFormParams resolves the model, scenario and year numbers to member
 * ids and stops early when the dimension filter is null. It then builds the Cartesian product over
 * MULTI_VALUE_KEYS via doCartesianProduct. When model and year are known, filterByVersion keeps
 * only the period/template pairs that have a matching template version. The extract helpers accept
 * either a single map or a list of maps for each key.
 */
package kd.fi.bcm.service.form;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.fi.bcm.business.dimension.helper.DimensionServiceHelper;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * 多周期多模板处理业务
 */
public class MultiFormServiceImpl implements MultiFormService {
    
    /**
     * The order here sets the index of each value inside a combination, and the nesting order of
     * the product: period varies slowest and template fastest.
     */
    private static final String[] MULTI_VALUE_KEYS = {
        "period", "entity", "template"
    };
    
    @Override
    public List<Map<String, Object>> splitMultiFormParams(Map<String, Object> params) {
        // Null or empty input yields an immutable empty list, so callers must not add to it.
        if (params == null || params.isEmpty()) {
            return Collections.emptyList();
        }
        
        // 提取模型、场景和年ID用于过滤
        String modelNumber = extractNumber(params, "model");
        Long modelId = null;
        if (modelNumber != null) {
            modelId = MemberReader.findModelIdByNum(modelNumber);
        }
        
        Long scenarioId = null;
        Long yearId = null;
        
        if (modelNumber != null) {
            String scenarioNumber = extractNumber(params, "scenario");
            if (scenarioNumber != null) {
                // Only the first entry's number is used when scenario or year is given as a list.
                scenarioId = MemberReader.findScenaMemberByNum(modelNumber, scenarioNumber).getId();
            }
            
            String yearNumber = extractNumber(params, "year");
            if (yearNumber != null) {
                yearId = MemberReader.findFyMemberByNum(modelNumber, yearNumber).getId();
            }
        }
        
        // 无过滤条件时返回空结果
        if (modelId != null && scenarioId != null) {
            // The filter is built only to test for null; a null filter ends the split with no
            // combinations. If model or scenario is missing, this check is skipped.
            QFilter filter = DimensionServiceHelper.getFilter(modelId, scenarioId);
            if (filter == null) {
                return Collections.emptyList();
            }
        }
        
        // 第一步：进行笛卡尔乘积，生成所有可能的参数组合
        List<Map<String, Object>> paramsList = doCartesianProduct(params);
        
        // 第二步：根据年、期间、模板版本过滤出有效组合
        if (modelId != null && yearId != null) {
            // Version filtering needs both model and year; otherwise every combination is returned
            // unchanged.
            paramsList = filterByVersion(paramsList, modelId, yearId, modelNumber);
        }
        
        return paramsList;
    }
    
    /**
     * 进行笛卡尔乘积
     * 
     * @param params 包含多维度的键值对
     * @return 笛卡尔乘积结果列表
     */
    private List<Map<String, Object>> doCartesianProduct(Map<String, Object> params) {
        List<List<Map<String, Object>>> multiValueLists = new ArrayList<>();
        
        // A key whose value is neither a list nor a map becomes a one-element list holding null.
        // This keeps the product non-empty, and that key is then set to null in each output map.
        for (String key : MULTI_VALUE_KEYS) {
            Object value = params.get(key);
            List<Map<String, Object>> valueList = normalizeToList(value);
            multiValueLists.add(valueList);
        }
        
        // An empty list under any key gives zero combinations. For example, 2 periods, 1 entity
        // and 3 templates give 2 × 1 × 3 = 6 combinations.
        List<List<Map<String, Object>>> cartesianProduct = cartesianProduct(multiValueLists);
        
        List<Map<String, Object>> result = new ArrayList<>(cartesianProduct.size());
        for (List<Map<String, Object>> combination : cartesianProduct) {
            // Each combination starts from a shallow copy of the original params, so keys such as
            // model and scenario are carried over. The nested maps are shared, not copied.
            Map<String, Object> singleParam = new HashMap<>(params);
            for (int i = 0; i < MULTI_VALUE_KEYS.length; i++) {
                // The multi-value keys are overwritten with the single map picked for this
                // combination, so downstream code sees one period, entity and template each.
                singleParam.put(MULTI_VALUE_KEYS[i], combination.get(i));
            }
            result.add(singleParam);
        }
        
        return result;
    }
    
    /**
     * 从参数中提取单个ID（Long类型）
     */
    private Long extractId(Map<String, Object> params, String key) {
        Object value = params.get(key);
        // Ids are accepted as Long or numeric String; any other type, such as Integer, gives null.
        // A non-numeric String throws NumberFormatException.
        if (value instanceof Map) {
            Object id = ((Map<String, Object>) value).get("id");
            if (id instanceof Long) {
                return (Long) id;
            } else if (id instanceof String) {
                return Long.parseLong((String) id);
            }
        } else if (value instanceof List) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) value;
            if (!list.isEmpty()) {
                Object id = list.get(0).get("id");
                if (id instanceof Long) {
                    return (Long) id;
                } else if (id instanceof String) {
                    return Long.parseLong((String) id);
                }
            }
        }
        // Also reached for null, for an empty list, and for a map without a usable "id".
        return null;
    }
    
    /**
     * 从参数中提取单个编码（String类型）
     */
    private String extractNumber(Map<String, Object> params, String key) {
        Object value = params.get(key);
        if (value instanceof Map) {
            // Returns the "number" entry of the map, or of the first list element; it is cast to
            // String, so a non-String number would throw ClassCastException.
            return (String) ((Map<String, Object>) value).get("number");
        } else if (value instanceof List) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) value;
            if (!list.isEmpty()) {
                return (String) list.get(0).get("number");
            }
        }
        return null;
    }
    
    /**
     * 从参数中提取所有ID（Long类型）
     */
    private List<Long> extractAllIds(Map<String, Object> params, String key) {
        Object value = params.get(key);
        List<Long> ids = new ArrayList<>();
        
        if (value instanceof List) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) value;
            for (Map<String, Object> item : list) {
                Object id = item.get("id");
                if (id instanceof Long) {
                    ids.add((Long) id);
                } else if (id instanceof String) {
                    ids.add(Long.parseLong((String) id));
                }
            }
        } else if (value instanceof Map) {
            Object id = ((Map<String, Object>) value).get("id");
            if (id instanceof Long) {
                ids.add((Long) id);
            } else if (id instanceof String) {
                ids.add(Long.parseLong((String) id));
            }
        }
        
        return ids;
    }
    
    /**
     * 根据版本有效性过滤参数组合
     */
    private List<Map<String, Object>> filterByVersion(
            List<Map<String, Object>> paramsList, 
            Long modelId, 
            Long yearId,
            String modelNum) {
        
        // 收集所有可能的period和template
        List<Long> periodIds = new ArrayList<>();
        List<Long> templateIds = new ArrayList<>();
        
        // The first pass only gathers distinct period and template ids, so that the version table
        // can be fetched in one batch call.
        for (Map<String, Object> p : paramsList) {
            String periodNumber = extractNumber(p, "period");
            Long periodId = null;
            if (periodNumber != null && modelNum != null) {
                // Periods are stored by number in the combinations and are resolved to member ids
                // through the model's period members.
                periodId = MemberReader.findPeriodMemberByNum(modelNum, periodNumber).getId();
            }
            Long templateId = extractId(p, "template");
            
            if (periodId != null && !periodIds.contains(periodId)) {
                periodIds.add(periodId);
            }
            if (templateId != null && !templateIds.contains(templateId)) {
                templateIds.add(templateId);
            }
        }
        
        // 批量获取版本信息
        if (!periodIds.isEmpty() && !templateIds.isEmpty()) {
            // The table is keyed by period id and template id. A pair without an entry means that
            // template has no valid version for that period in this year.
            Table<Long, Long, Long> versionResult = TemplateUtil.getRightTplIdByVBatchPeriod(
                modelId, yearId, periodIds, templateIds, false);
            
            // 过滤无效的组合
            List<Map<String, Object>> filtered = new ArrayList<>();
            for (Map<String, Object> p : paramsList) {
                String periodNumber = extractNumber(p, "period");
                Long periodId = null;
                if (periodNumber != null && modelNum != null) {
                    periodId = MemberReader.findPeriodMemberByNum(modelNum, periodNumber).getId();
                }
                Long templateId = extractId(p, "template");
                
                // The period id is resolved again here in the same way as in the first pass, so
                // both passes agree on the table keys.
                if (periodId != null && templateId != null) {
                    Long rightTemplateId = versionResult.get(periodId, templateId);
                    if (rightTemplateId != null) {
                        filtered.add(p);
                    }
                } else {
                    // Combinations whose period or template cannot be resolved are kept rather
                    // than dropped.
                    filtered.add(p);
                }
            }
            return filtered;
        }
        
        // Reached when no period or no template id could be collected, and then nothing is
        // filtered.
        return paramsList;
    }
    
    /**
     * 将对象规范化为List
     */
    private List<Map<String, Object>> normalizeToList(Object value) {
        // A list is returned as is, without a copy. An empty list therefore empties the whole
        // product.
        if (value instanceof List) {
            return (List<Map<String, Object>>) value;
        } else if (value instanceof Map) {
            return Collections.singletonList((Map<String, Object>) value);
        }
        // A missing value still contributes one null slot, so the key does not wipe out every
        // combination.
        return Collections.singletonList(null);
    }
    
    /**
     * 笛卡尔积算法
     * 
     * @param lists 多个列表
     * @return 所有可能的组合列表
     */
    private List<List<Map<String, Object>>> cartesianProduct(List<List<Map<String, Object>>> lists) {
        List<List<Map<String, Object>>> result = new ArrayList<>();
        
        // 初始化结果列表
        result.add(new ArrayList<>());
        
        // The result starts with one empty combination; each pass appends one element from the
        // next list to every existing combination. For example, [[]] with [P1, P2] becomes [[P1],
        // [P2]], and then with [E1] becomes [[P1, E1], [P2, E1]].
        for (List<Map<String, Object>> list : lists) {
            List<List<Map<String, Object>>> newResult = new ArrayList<>();
            for (List<Map<String, Object>> existing : result) {
                for (Map<String, Object> item : list) {
                    List<Map<String, Object>> newCombination = new ArrayList<>(existing);
                    newCombination.add(item);
                    newResult.add(newCombination);
                }
            }
            // Replacing result with a new list on each pass means no partial combination survives
            // into a later pass.
            result = newResult;
        }
        
        return result;
    }
}
