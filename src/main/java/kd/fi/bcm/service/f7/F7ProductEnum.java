/*
 * Lists the base data kinds an F7 lookup can serve. Each constant ties a product key to an entity
 * name, a localized title, a model-filter flag, a tree flag and a sort field list. ofKey turns a
 * request key into a constant, and F7StrategyRegistryHelper uses that constant to pick a query
 * strategy. Flat kinds sort by number, and tree kinds sort by level and then dseq.
 */
package kd.fi.bcm.service.f7;

import kd.fi.bcm.common.enums.MultiLangEnumBridge;

// F7 支持的基础数据类型
public enum F7ProductEnum {
    /**
     * MODEL is the only constant whose needModelFilter is false.
     */
    MODEL("model", "bcm_model",
            new MultiLangEnumBridge("体系", "F7ProductEnum_1", "fi-bcm-mservice"), false, false,"number"),
    INVCHANGETYPE("invchangetype", "bcm_invchangetype",
            new MultiLangEnumBridge("变更类型", "F7ProductEnum_2", "fi-bcm-mservice"), true, false,"number"),
    CSLSCHEME("cslscheme", "bcm_cslscheme",
            new MultiLangEnumBridge("组织视图", "F7ProductEnum_3", "fi-bcm-mservice"), true, false,"number"),
    INVCHANGECASE("invchangecase", "bcm_invchangecaseentity",
            new MultiLangEnumBridge("变动方案", "F7ProductEnum_4", "fi-bcm-mservice"), true, false,"number"),
    ISSCHEME("isscheme", "bcm_isscheme",
            new MultiLangEnumBridge("集成方案", "F7ProductEnum_5", "fi-bcm-mservice"), true, false,"number"),
    TEMPLATE("template", "bcm_templateentity",
            new MultiLangEnumBridge("报表模版", "F7ProductEnum_6", "fi-bcm-mservice"), true, false,"number"),
    INVSHEETTMPL("invsheettemplate", "bcm_papertemplate",
            new MultiLangEnumBridge("权益底稿模板", "F7ProductEnum_7", "fi-bcm-mservice"), true, false,"number"),
    /**
     * From ENTITY onward, every constant is a tree kind and sorts by the comma-separated fields
     * level, dseq.
     */
    ENTITY("entity", "bcm_entitymembertree",
            new MultiLangEnumBridge("组织", "F7ProductEnum_8", "fi-bcm-mservice"), true, true,"level,dseq"),
    SCENARIO("scenario", "bcm_scenemembertree",
            new MultiLangEnumBridge("情景", "F7ProductEnum_9", "fi-bcm-mservice"), true, true,"level,dseq"),
    YEAR("year", "bcm_fymembertree",
            new MultiLangEnumBridge("财年", "F7ProductEnum_10", "fi-bcm-mservice"),true, true,"level,dseq"),
    PERIOD("period", "bcm_periodmembertree",
            new MultiLangEnumBridge("期间", "F7ProductEnum_11", "fi-bcm-mservice"), true, true,"level,dseq"),
    CURRENCY("currency", "bcm_currencymembertree",
            new MultiLangEnumBridge("币种", "F7ProductEnum_12", "fi-bcm-mservice"), true, true,"level,dseq");

    /**
     * 产品key
     */
    private final String productKey;

    /**
     * 实体名称
     */
    private final String entityName;

    /**
     * 标题：中文描述
     */
    private final MultiLangEnumBridge title;

    /**
     * 是否需要根据模型过滤
     */
    private final boolean needModelFilter;

    /**
     * 是否是树
     */
    private final boolean isTree;
    /**
     * 排序字段
     */
    private final String orderBy;

    /**
     * needModelFilter comes before isTree in the argument order, so swapping the two booleans in a
     * constant changes its behaviour without any error.
     */
    F7ProductEnum(String productKey, String entityName, MultiLangEnumBridge title, boolean needModelFilter, boolean isTree,String orderBy) {
        this.productKey = productKey;
        this.entityName = entityName;
        this.title = title;
        this.needModelFilter = needModelFilter;
        this.orderBy = orderBy;
        this.isTree=isTree;
    }

    /**
     * 获取产品key
     *
     * @return 产品key
     */
    public String getProductKey() {
        return productKey;
    }

    /**
     * 获取实体名称
     *
     * @return 实体名称
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * 获取标题：中文描述
     *
     * @return 标题
     */
    public String getTitle() {
        // Resolves the text through the MultiLangEnumBridge on every call instead of storing a
        // resolved string.
        return title.loadKDString();
    }

    /**
     * 是否需要根据模型过滤
     *
     * @return 是否需要根据模型过滤
     */
    public boolean isNeedModelFilter() {
        return needModelFilter;
    }

    /**
     * 是否是基础数据树
     *
     * @return 是否是基础数据树
     */
    public boolean isTree() {
        return isTree;
    }

    /**
     * 获取排序字段
     * @return 排序字段
     */
    public String getOrderBy() {
        // Returned as a raw comma-separated field list, for example "level,dseq" for tree kinds.
        return orderBy;
    }

    /**
     * 根据产品key获取产品枚举
     *
     * @param key 产品key
     * @return 产品枚举，key为空或不存在时返回null
     */
    public static F7ProductEnum ofKey(String key) {
        // A null or blank key returns null instead of throwing, so callers must check the result.
        if(key==null|| key.trim().isEmpty()){
            return null;
        }
        for (F7ProductEnum item : F7ProductEnum.values()) {
            // Matches the trimmed input against each product key, ignoring case. For example, "
            // Entity " matches ENTITY. Matching uses the key, not the constant name, so
            // "invsheettmpl" finds nothing while "invsheettemplate" finds INVSHEETTMPL.
            if (item.getProductKey().equalsIgnoreCase(key.trim())) {
                return item;
            }
        }
        // An unrecognised key also returns null.
        return null;
    }
}
