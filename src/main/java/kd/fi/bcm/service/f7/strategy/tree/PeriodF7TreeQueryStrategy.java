/*
 * Supplies the period tree query with no extra filters, so the base strategy's query runs
 * unrestricted by this class.
 */
package kd.fi.bcm.service.f7.strategy.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.common.util.PeriodUtils;

/**
 * 期间数据项F7全量树
 */
public class PeriodF7TreeQueryStrategy extends DefaultF7TreeQueryStrategy {

    @Override
    protected List<QFilter> buildCustomFilter(Map<String, Object> param, Map<String, Object> result) {
        List<QFilter> qFilterList = new ArrayList<>(16);
        Long modelId = param.get("modelId") == null ? null : IDUtils.toLong2(param.get("modelId"));
        Long scenarioId = param.get("scenarioId") == null ? null : IDUtils.toLong2(param.get("scenarioId"));
        // The periods for the model and scenario are looked up only to be logged; the result does
        // not affect the returned list, which stays empty.
        if (IDUtils.isNotNull(modelId) && IDUtils.isNotNull(scenarioId)) {
            logger.error("PeriodF7TreeQueryStrategy buildCustomFilter getPeriodByScene:{}",
                    PeriodUtils.getPeriodByScene(modelId, scenarioId));
        }
        logger.error("PeriodF7TreeQueryStrategy buildCustomFilter param:{}", param);
        return qFilterList;
    }
}
