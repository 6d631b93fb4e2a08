/*
 * Restricts the default base-data F7 query so that change types whose number is in
 * InvrelationSearchSetPlugin.noIntroduceInvType never appear in rows or in the total.
 */
package kd.fi.bcm.service.f7.strategy.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.fi.bcm.formplugin.invest.InvrelationSearchSetPlugin;
import kd.fi.bcm.service.f7.F7ProductEnum;

/**
 * 变动类型 F7 策略
 */
public class InvChangeTypeF7BaseDataQueryStrategy extends DefaultF7BaseDataQueryStrategy {

    @Override
    protected void applySpecialFilters(Map<String, Object> param, F7ProductEnum product, List<QFilter> filterList) {
        // 排除 noIntroduceInvType 中的变动类型
        filterList.add(new QFilter("number", "not in", InvrelationSearchSetPlugin.noIntroduceInvType));
    }

}
