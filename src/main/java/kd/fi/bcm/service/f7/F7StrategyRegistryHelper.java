/*
 * Maps F7ProductEnum constants to query strategies through two static registries, one for flat
 * list lookups and one for tree lookups. A static initializer fills both once; after class
 * initialization the maps are only read. Any constant without an entry, and null too since HashMap
 * accepts a null key, falls back to a shared default strategy, so both getters always return a
 * non-null strategy. Each strategy is a single instance shared by every caller.
 */
package kd.fi.bcm.service.f7;

import java.util.HashMap;
import java.util.Map;

import kd.fi.bcm.service.f7.strategy.IF7QueryStrategy;
import kd.fi.bcm.service.f7.strategy.basedata.CslSchemeF7BaseDataQueryStrategy;
import kd.fi.bcm.service.f7.strategy.basedata.DefaultF7BaseDataQueryStrategy;
import kd.fi.bcm.service.f7.strategy.basedata.InvChangeTypeF7BaseDataQueryStrategy;
import kd.fi.bcm.service.f7.strategy.basedata.InvSheetTemplateF7BaseDataStrategy;
import kd.fi.bcm.service.f7.strategy.tree.DefaultF7TreeQueryStrategy;
import kd.fi.bcm.service.f7.strategy.tree.EntityF7TreeQueryStrategy;
import kd.fi.bcm.service.f7.strategy.tree.PeriodF7TreeQueryStrategy;

/**
 * 策略注册表助手，用于获取与产品枚举对应的查询策略。
 */
public final class F7StrategyRegistryHelper {

    /**
     * 基础数据初始化策略映射。
     */
    private static final Map<F7ProductEnum, IF7QueryStrategy> LIST_REGISTRY = new HashMap<>();

    /**
     * 默认的基础数据初始化策略。
     * 当特定产品在注册表中没有对应策略时，作为回退策略使用。
     */
    private static final IF7QueryStrategy DEFAULT_LIST = new DefaultF7BaseDataQueryStrategy();

    /**
     * 基础数据树初始化策略映射。
     */
    private static final Map<F7ProductEnum, IF7QueryStrategy> TREE_REGISTRY = new HashMap<>();

    /**
     * 默认的基础数据树初始化策略。
     * 当特定产品在注册表中没有对应策略时，作为回退策略使用。
     */
    private static final IF7QueryStrategy DEFAULT_TREE = new DefaultF7TreeQueryStrategy();

    static {
        // 列表型的，初始化策略
        LIST_REGISTRY.put(F7ProductEnum.CSLSCHEME, new CslSchemeF7BaseDataQueryStrategy());
        // Only CSLSCHEME, INVSHEETTMPL and INVCHANGETYPE have list strategies of their own; every
        // other constant gets DEFAULT_LIST.
        LIST_REGISTRY.put(F7ProductEnum.INVSHEETTMPL, new InvSheetTemplateF7BaseDataStrategy());
        LIST_REGISTRY.put(F7ProductEnum.INVCHANGETYPE, new InvChangeTypeF7BaseDataQueryStrategy());
        // 树型的，初始化策略
        TREE_REGISTRY.put(F7ProductEnum.ENTITY, new EntityF7TreeQueryStrategy());
        // ENTITY and PERIOD have custom tree strategies, while SCENARIO, YEAR and CURRENCY get
        // DEFAULT_TREE.
        TREE_REGISTRY.put(F7ProductEnum.PERIOD, new PeriodF7TreeQueryStrategy());
    }

    /**
     * Holds only static members and cannot be instantiated.
     */
    private F7StrategyRegistryHelper() {
    }

    /**
     * 获取与产品枚举对应的基础数据初始化策略。
     * 如果没有找到特定策略，返回默认策略。
     * @param product 产品枚举
     * @return 基础数据查询策略
     */
    public static IF7QueryStrategy getListStrategy(F7ProductEnum product) {
        // Ignores the constant's isTree flag, so the caller chooses the registry. For example,
        // getListStrategy(PERIOD) returns DEFAULT_LIST even though PERIOD has a tree strategy.
        return LIST_REGISTRY.getOrDefault(product, DEFAULT_LIST);
    }

    /**
     * 获取与产品枚举对应的基础数据树初始化策略。
     * 如果没有找到特定策略，返回默认树策略。
     * @param product 产品枚举
     * @return 基础数据树查询策略
     */
    public static IF7QueryStrategy getTreeStrategy(F7ProductEnum product) {
        // For example, getTreeStrategy(PERIOD) returns the period strategy, while
        // getTreeStrategy(MODEL) returns DEFAULT_TREE.
        return TREE_REGISTRY.getOrDefault(product, DEFAULT_TREE);
    }
}
