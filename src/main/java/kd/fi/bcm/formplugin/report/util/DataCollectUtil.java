/*
 * Runs a data collection for a set of org/template pairs and reports which pairs it took. The
 * model, scenario, year and period rows are wrapped as id/number items and handed to
 * DataCollectService with the pairs. One "orgNumber/templateNumber" string is then built for each
 * pair.
 */
package kd.fi.bcm.formplugin.report.util;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Multimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.business.model.excel.ApiResponseModel;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.spread.datacollect.DCContext;
import kd.fi.bcm.spread.datacollect.DataCollectService;

public class DataCollectUtil {

    /**
     * Collects each org's templates through the data collection engine (isClear: collected anew)
     * and gives back the "org/template" pairs it took.
     */
    public static ApiResponseModel easyBatchExecuteDCNewWithClearData(Multimap<Long, Long> org2TemplateIds,
            DynamicObject model, DynamicObject scenario, DynamicObject year, DynamicObject period, boolean isClear,
            boolean isAsync, Multimap<?, ?> excludes, long batchId, boolean isMerge) {
        DCContext ctx = new DCContext(item(model), item(scenario), item(year), item(period), org2TemplateIds);
        // The isClear flag becomes the context's reCollect option, which decides whether earlier
        // collect records of each pair are deleted before the new one is written.
        ctx.setReCollect(isClear);
        new DataCollectService(ctx).excute();
        List<String> collected = new ArrayList<>();
        // Runs after the collection, with one entry per pair in the multimap's iteration order;
        // e.g. org 101 numbered ORG01 with template 7 numbered T01 gives "ORG01/T01".
        org2TemplateIds.forEach((orgId, templateId) -> collected.add(
                MemberReader.findEntityMemberById(model.getLong("id"), orgId).getNumber() + "/"
                        + BusinessDataServiceHelper.loadSingle(templateId, "bcm_templateentity").getString("number")));
        return new ApiResponseModel(collected);
    }

    /**
     * Reads only the id and number fields of the given row.
     */
    private static SimpleItem item(DynamicObject member) {
        return SimpleItem.newOne(member.getLong("id"), member.getString("number"));
    }
}
