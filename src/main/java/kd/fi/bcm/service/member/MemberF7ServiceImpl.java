/*
 * Builds the parameter maps a client uses to open single- and multi-select member pickers for a
 * model dimension, and turns a picker's returned JSON selection back into display text or member
 * ids. The opening methods resolve a model id (falling back to databaseId) and a dimension id,
 * look up dimension numbers and metadata through MemberReader, and return a map holding formId,
 * showType, caption and customParams. The filter methods read a "selected" JSON string whose shape
 * depends on f7ShowType: one object with id, number and name for SINGLE, or a list of rows keyed
 * mid1, mnum1, mname1, filltypevalue1, pid1 and seq for MULTI. The class holds no fields, so calls
 * share no state.
 */
package kd.fi.bcm.service.member;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.business.dimension.data.DimensionMsgCache;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.formplugin.analytics.service.AnalyticsDimMemService;

/**
 * 成员F7
 */
public class MemberF7ServiceImpl implements MemberF7Service {

    /**
     * Requires modelId (or databaseId) and dimensionId to convert to non-zero ids, otherwise
     * throws KDBizException; for example, no modelId and a databaseId of 42 gives model 42.
     */
    public Map<String, Object> openSingleF7(Map<String, Object> params) {
        long modelId = IDUtils.toLong(params.get("modelId"));
        if (modelId == 0) {
            modelId = IDUtils.toLong(params.get("databaseId"));
        }
        if (modelId == 0) {
            throw new KDBizException(ResManager.loadKDString("体系id参数为空或不存在。", "MemberF7ServiceImpl_1", "fi-bcm-mservice"));
        }
        long dimensionId = IDUtils.toLong(params.get("dimensionId"));
        if (dimensionId == 0) {
            throw new KDBizException(ResManager.loadKDString("维度id参数为空或不存在。", "MemberF7ServiceImpl_2", "fi-bcm-mservice"));
        }

        String modelNumber = MemberReader.findModelNumberById(modelId);
        String dimensionNumber = MemberReader.getDimensionNumById(dimensionId);
        // The entity number is derived from both the model and dimension numbers and is passed to
        // the form under "entity".
        String entityNumber = MemberReader.getEntityNumberByDim(modelNumber, dimensionNumber);

        DynamicObject dimension = MemberReader.getDimensionDynById(dimensionId);
        // These defaults (f7Value 1 and the root form) stay in force when the dimension lookup
        // returns null.
        int f7Value = 1;
        String formId = "bcm_singlemember_root";
        if (dimension != null) {
            f7Value = dimension.getInt("dseq");
            // An intercompany dimension, or any dimension whose issysdimension flag is false,
            // switches to the list-tree form, while f7Value still comes from dseq.
            if (DimTypesEnum.INTERCOMPANY.getNumber().equals(dimension.getString("number")) || !dimension.getBoolean("issysdimension")) {
                formId = "bcm_ltreerlist";
            }
        }

        // These keys are read by the opened form; the model id goes in under two keys, and values
        // mix booleans, a null and the strings "false" and "true".
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("modelId", modelId);
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("dimId", dimensionId);
        customParams.put("f7Name", dimensionNumber);
        customParams.put("f7Value", f7Value);
        customParams.put("entity", entityNumber);
        customParams.put("isDisplayAllFyOrPeriodMemb", false);
        customParams.put("isShowSystemVariables",null);
        customParams.put("queryExchangeRate","false");
        customParams.put("showCurrencyPC","true");
        customParams.put("from","DimDesignerControlPlugin");

        Map<String, Object> formShowParameterMap = new HashMap<>(16);
        formShowParameterMap.put("formId", formId);
        formShowParameterMap.put("showType", ShowType.Modal.getValue());
        formShowParameterMap.put("customParams", customParams);
        formShowParameterMap.put("caption", ResManager.loadKDString("成员选择", "MemberF7ServiceImpl_3", "fi-bcm-mservice"));
        return formShowParameterMap;
    }

    /**
     * Validates ids as openSingleF7 does; the optional selection is rewritten in seq order as id,
     * number, name, scope and pid maps and handed to the form as JSON.
     */
    public Map<String, Object> openMultiF7(Map<String, Object> params) {
        long modelId = IDUtils.toLong(params.get("modelId"));
        if (modelId == 0) {
            modelId = IDUtils.toLong(params.get("databaseId"));
        }
        if (modelId == 0) {
            throw new KDBizException(ResManager.loadKDString("体系id参数为空或不存在。", "MemberF7ServiceImpl_1", "fi-bcm-mservice"));
        }
        long dimensionId = IDUtils.toLong(params.get("dimensionId"));
        if (dimensionId == 0) {
            throw new KDBizException(ResManager.loadKDString("维度id参数为空或不存在。", "MemberF7ServiceImpl_2", "fi-bcm-mservice"));
        }
        // Stays 0 when not passed; for the entity dimension it may be filled in from the first
        // selected member below.
        long cslSchemeId = IDUtils.toLong(params.get("cslSchemeId"));
        String selected = StringUtils.getStringValue(params.get("selected"));

        String dimensionNumber = MemberReader.getDimensionNumById(dimensionId);
        List<Map<String, String>> selectedList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(selected)) {
            long memberId = 0L;
            List<Map<String, Object>> selectedItems = (List<Map<String, Object>>) SerializationUtils.fromJsonString(selected, List.class);
            // Each row's seq must be an Integer, or the cast in the comparator throws.
            List<Map<String, Object>> sortedSelectedItems = selectedItems.stream().sorted(Comparator.comparingInt( s -> (int) s.get("seq"))).collect(Collectors.toList());
            for (Map<String, Object> selectedItem : sortedSelectedItems) {
                Map<String, String> item = new HashMap<>(16);
                item.put("id", StringUtils.getStringValue(selectedItem.get("mid1")));
                item.put("number", StringUtils.getStringValue(selectedItem.get("mnum1")));
                item.put("name", StringUtils.getStringValue(selectedItem.get("mname1")));
                item.put("scope", StringUtils.getStringValue(selectedItem.get("filltypevalue1")));
                item.put("pid",StringUtils.getStringValue(selectedItem.get("pid1")));
                // The display text is left null for the form to fill.
                item.put("text", null);

                selectedList.add(item);

                // 实体维度，取首个成员id用于查询方案
                if (DimTypesEnum.ENTITY.getNumber().equals(dimensionNumber)) {
                    // Only the first entity row in seq order is used, and only when no scheme was
                    // passed; rows with seq 2 (id 7) and seq 1 (id 5) give memberId 5.
                    if (memberId == 0L && cslSchemeId == 0L) {
                        memberId = IDUtils.toLong(selectedItem.get("mid1"));
                    }
                }
            }

            // Looks up that member's scheme within the model; if no row is found, cslSchemeId
            // stays 0 and the cslscheme key is left out.
            if (cslSchemeId == 0L && memberId > 0L) {
                List<QFilter> qFilters = new ArrayList<>(3);
                qFilters.add(new QFilter("model", "=", modelId));
                qFilters.add(new QFilter("id", "=", memberId));

                DynamicObject orgMember = QueryServiceHelper.queryOne("bcm_entitymembertree", "cslscheme", qFilters.toArray(new QFilter[0]));
                if (orgMember != null) {
                    cslSchemeId = orgMember.getLong("cslscheme");
                }
            }
        }

        //获取msg
        DimensionMsgCache dimensionMsgCache = new DimensionMsgCache(modelId);

        // "dimension" carries the dimension's seq from the cache as a string, and the selection
        // JSON is stored under a key equal to the dimension number, which "sign" names.
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("f7modelId", modelId);
        customParams.put("KEY_MODEL_ID", String.valueOf(modelId));
        customParams.put("dimension", String.valueOf(dimensionMsgCache.getSeq(dimensionNumber)));
        customParams.put("sign", dimensionNumber);
        customParams.put(dimensionNumber, SerializationUtils.toJsonString(selectedList));
        customParams.put("isUpDownBtn", true);  //是否显示上移下移操作
        customParams.put("isExchangeRate", "1");  //是否显示汇率表按钮
        customParams.put("isfromDimDesigner",  "false");  //是否是从维度定制-查询定制维度来的
        // The scheme is passed only for the entity dimension and only when positive.
        if (DimTypesEnum.ENTITY.getNumber().equals(dimensionNumber) && cslSchemeId > 0L) {
            customParams.put("cslscheme", cslSchemeId);
        }

        Map<String, Object> formShowParameterMap = new HashMap<>(16);
        formShowParameterMap.put("formId", "bcm_mulmemberf7base_tem");
        formShowParameterMap.put("showType", ShowType.Modal.getValue());
        // The caption inserts the dimension name from the cache into the localized template.
        formShowParameterMap.put("caption", String.format(ResManager.loadKDString("%s - 成员选择", "MemberF7ServiceImpl_4", "fi-bcm-formplugin"), dimensionMsgCache.getName(dimensionNumber)));
        formShowParameterMap.put("customParams", customParams);

        return formShowParameterMap;
    }

    /**
     * Returns the selection as comma-separated labels, or an empty string when nothing is
     * selected.
     */
    @Override
    public String getDimensionFilterText(Map<String, Object> params) {
        String selected = StringUtils.getStringValue(params.get("selected"));
        String displayType = StringUtils.getStringValue(params.get("displayType"));
        String f7ShowType = StringUtils.getStringValue(params.get("f7ShowType"));
        // An explicit f7ShowType wins; otherwise isScope, which must hold a Boolean, maps true to
        // MULTI and false to SINGLE.
        if (!params.containsKey("f7ShowType") && params.containsKey("isScope")) {
            f7ShowType = (boolean) params.get("isScope") ? "MULTI" : "SINGLE";
        }
        // The check ignores case; any other value, including an empty one, is rejected.
        if (!"SINGLE".equalsIgnoreCase(f7ShowType) && !"MULTI".equalsIgnoreCase(f7ShowType)) {
            throw new KDBizException(ResManager.loadKDString("请指定F7弹窗类型是单选或多选。", "MemberF7ServiceImpl_5", "fi-bcm-mservice"));
        }

        if (StringUtils.isNotEmpty(selected)) {
            List<Map<String, Object>> sortedSelectedItems = new ArrayList<>(16);
            // A single selection is rewritten as one MULTI-shaped row with fixed scope
            // RangeEnum.VALUE_10, so the loop below handles both shapes; its name may be a
            // language map, resolved by getMemberName.
            if ("SINGLE".equalsIgnoreCase(f7ShowType)) {
                Map<String, Object> selectedItem = (Map<String, Object>) SerializationUtils.fromJsonString(selected, Map.class);
                Map<String, Object> singleToMulti = new HashMap<>(3);
                singleToMulti.put("mnum1", selectedItem.get("number"));
                singleToMulti.put("mname1", getMemberName(selectedItem.get("name")));
                singleToMulti.put("filltypevalue1", RangeEnum.VALUE_10.getValue());
                sortedSelectedItems.add(singleToMulti);
            } else if ("MULTI".equalsIgnoreCase(f7ShowType)) {
                List<Map<String, Object>> selectedItems = (List<Map<String, Object>>) SerializationUtils.fromJsonString(selected, List.class);
                sortedSelectedItems = selectedItems.stream().sorted(Comparator.comparingInt( s -> (int) s.get("seq"))).collect(Collectors.toList());
            }
            StringBuilder sb = new StringBuilder();
            for (Map<String, Object> selectedItem : sortedSelectedItems) {
                long pid =  IDUtils.toLong(selectedItem.get("pid1"));
                String number = StringUtils.getStringValue(selectedItem.get("mnum1"));
                String name = StringUtils.getStringValue(selectedItem.get("mname1"));
                // The scope must be numeric text, or parseInt throws NumberFormatException.
                int scope = Integer.parseInt(StringUtils.getStringValue(selectedItem.get("filltypevalue1")));
                // Rows with a positive pid1 append just the number and a comma, ignoring
                // displayType and scope.
                if(pid > 0){
                    sb.append(number).append(",");
                }else {
                    // displayType chooses the label; number "E01" and name "Head" give "E01 Head"
                    // for CODE_AND_NAME, and any unlisted type falls back to the name alone.
                    switch (displayType) {
                        case "CODE":
                            RangeEnum.buildScopeShowName(sb, number, scope);
                            break;
                        case "CODE_AND_NAME":
                            RangeEnum.buildScopeShowName(sb, number + " " + name, scope);
                            break;
                        case "NAME_AND_CODE":
                            RangeEnum.buildScopeShowName(sb, name + " " + number, scope);
                            break;
                        default:
                            RangeEnum.buildScopeShowName(sb, name, scope);
                            break;
                    }
                }
            }
            // Drops the builder's last character, the separator after the final entry.
            return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        }
        return "";
    }

    /**
     * Validates ids and the picker type as the methods above do; SINGLE returns its one id
     * unchanged, while MULTI rows are encoded and expanded through AnalyticsDimMemService into
     * member ids.
     */
    @Override
    public List<Long> getDimensionFilterMembers(Map<String, Object> params) {
        long modelId = IDUtils.toLong(params.get("modelId"));
        if (modelId == 0) {
            modelId = IDUtils.toLong(params.get("databaseId"));
        }
        if (modelId == 0) {
            throw new KDBizException(ResManager.loadKDString("体系id参数为空或不存在。", "MemberF7ServiceImpl_1", "fi-bcm-mservice"));
        }
        long dimensionId = IDUtils.toLong(params.get("dimensionId"));
        if (dimensionId == 0) {
            throw new KDBizException(ResManager.loadKDString("维度id参数为空或不存在。", "MemberF7ServiceImpl_2", "fi-bcm-mservice"));
        }
        String selected = StringUtils.getStringValue(params.get("selected"));
        String f7ShowType = StringUtils.getStringValue(params.get("f7ShowType"));
        if (!params.containsKey("f7ShowType") && params.containsKey("isScope")) {
            f7ShowType = (boolean) params.get("isScope") ? "MULTI" : "SINGLE";
        }
        if (!"SINGLE".equalsIgnoreCase(f7ShowType) && !"MULTI".equalsIgnoreCase(f7ShowType)) {
            throw new KDBizException(ResManager.loadKDString("请指定F7弹窗类型是单选或多选。", "MemberF7ServiceImpl_5", "fi-bcm-mservice"));
        }

        List<Long> ids = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(selected)) {
            if ("SINGLE".equalsIgnoreCase(f7ShowType)) {
                Map<String, Object> selectedItem = (Map<String, Object>) SerializationUtils.fromJsonString(selected, Map.class);
                // The single id is returned directly, with no expansion by scope.
                ids.add(IDUtils.toLong(selectedItem.get("id")));
            } else if ("MULTI".equalsIgnoreCase(f7ShowType)) {
                List<Map<String, Object>> selectedItems = (List<Map<String, Object>>) SerializationUtils.fromJsonString(selected, List.class);
                StringBuilder sb = new StringBuilder();
                // Rows are used in their received order; seq is not consulted here.
                for (Map<String, Object> selectedItem : selectedItems) {
                    long id = IDUtils.toLong(selectedItem.get("mid1"));
                    int scope = Integer.parseInt(StringUtils.getStringValue(selectedItem.get("filltypevalue1")));
                    long pid = IDUtils.toLong(selectedItem.get("pid1"));
                    // Rows with a positive pid1 are marked isProp; id 101, scope 10, pid 3 encodes
                    // as "101;10;isProp", and a second row 205 with scope 20 and no pid gives
                    // "101;10;isProp,205;20".
                    if(pid > 0L){
                        sb.append(id).append(";").append(scope).append(";").append("isProp").append(",");
                    }else {
                        sb.append(id).append(";").append(scope).append(",");
                    }
                }
                // With no rows, the builder is empty and the returned list stays empty.
                if (sb.length() > 0) {
                    String memberStr = sb.substring(0, sb.length() - 1);
                    String dimensionNumber = MemberReader.getDimensionNumById(dimensionId);
                    List<IDNumberTreeNode> nodes = AnalyticsDimMemService.getDimInfoFromDB("rowdimid", modelId, null, true, memberStr, dimensionNumber);
                    // The node ids from the query replace the list, so the result depends on how
                    // that service expands each id and scope.
                    ids = nodes.stream().map(IDNumberTreeNode::getId).collect(Collectors.toList());
                }
            }
        }
        return ids;
    }

    /**
     * Returns a plain name as its string value; for a language map it tries the current language
     * code, then "GLang", then "zh_CN", and returns null if none has a value.
     */
    public String getMemberName(Object name) {
        String val = StringUtils.getStringValue(name);
        if (name instanceof Map) {
            Map<String, String> nameMap = (Map<String, String>) name;
            val = nameMap.get(Lang.get().toString());
            if(StringUtils.isEmpty(val)) {
                val = nameMap.get("GLang");
                if (StringUtils.isEmpty(val)) {
                    val = nameMap.get("zh_CN");
                }
            }
        }
        return val;
    }
}
