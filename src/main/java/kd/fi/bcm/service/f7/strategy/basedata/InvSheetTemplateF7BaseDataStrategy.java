/*
 * Limits the default base-data F7 query to templates whose catalog is among the INVELIM-type
 * catalogs found for the requested model.
 */
package kd.fi.bcm.service.f7.strategy.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.business.papertemplate.PaperTemplateHelper;
import kd.fi.bcm.common.enums.papertemplate.PaperTemplateTypeEnum;
import kd.fi.bcm.service.f7.F7ProductEnum;

/**
 * 模板F7：仅查询 INVELIM 类型模板目录下的模板
 */
public class InvSheetTemplateF7BaseDataStrategy extends DefaultF7BaseDataQueryStrategy {

    @Override
    protected void applySpecialFilters(Map<String, Object> param, F7ProductEnum product, List<QFilter> filterList) {
        // modelId is read here again because the base class adds its own model filter only for
        // products that need one.
        long modelId = IDUtils.toLong2(param.get("modelId"));
        filterList.add(new QFilter("templatecatalog", "in", PaperTemplateHelper.findTmpCatalogIds(modelId, PaperTemplateTypeEnum.INVELIM)));
    }
}
