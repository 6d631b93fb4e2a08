/*
 * Reads template catalog ids from bcm_papertemplatecatalog by model and type, with the type stored
 * as the enum constant's name, such as INVELIM. InvPaperGenerateService uses these ids to choose
 * its templates.
 */
package kd.fi.bcm.business.papertemplate;

import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.papertemplate.PaperTemplateTypeEnum;

public class PaperTemplateHelper {

    /** The ids of the model's paper template catalogs of that type. */
    public static Collection<Long> findTmpCatalogIds(long modelId, PaperTemplateTypeEnum type) {
        QFilter filter = new QFilter("model", "=", modelId).and("templatetype", "=", type.name());
        return QueryServiceHelper.query("bcm_papertemplatecatalog", "id", filter.toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
