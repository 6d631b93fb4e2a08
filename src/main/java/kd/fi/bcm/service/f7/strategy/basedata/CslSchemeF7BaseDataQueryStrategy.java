/*
 * Narrows the default base-data F7 query to enabled members of one dimension, with a fixed node
 * type and one excluded number.
 */
package kd.fi.bcm.service.f7.strategy.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.service.f7.F7ProductEnum;

/**
 * CslScheme F7 策略
 */
public class CslSchemeF7BaseDataQueryStrategy extends DefaultF7BaseDataQueryStrategy {

    @Override
    protected void applySpecialFilters(Map<String, Object> param, F7ProductEnum product, List<QFilter> filterList) {
        String dimNum = (param.get("dimNum") != null) ? param.get("dimNum").toString() : null;
        filterList.add(new QFilter("isenable", "=", true));
        // Without a dimNum parameter the dimension defaults to the Entity system dimension's
        // number.
        filterList.add(new QFilter("dimension.number", "=", dimNum == null ? SysDimensionEnum.Entity.getNumber() : dimNum));
        filterList.add(new QFilter("nodetype", "=", "1"));
        filterList.add(new QFilter("number", "!=", "DefaultRateScheme"));
    }

}
