package kd.fi.bcm.service.f7.strategy;

import java.util.Map;

import kd.fi.bcm.service.f7.F7ProductEnum;

/**
 * F7 查询策略接口
 *
 */
public interface IF7QueryStrategy {

    /**
     * 执行查询
     *
     * @param param 查询参数
     * @param product F7产品枚举
     * @return 查询结果（Map格式：{"data":{"columns":[...],"rows":[...],"total":10,"title":"..."}}）
     */
    Map<String,Object> execute(Map<String, Object> param, F7ProductEnum product);
}
