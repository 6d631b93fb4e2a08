// Stand-in for the data collection engine (collecting ledger and outside data into the cube, after
// clearing it): it collects nothing; it records one bcm_datacollectlog row per org and template of
// the batch and gives back the "org/template" pairs it took.
package kd.fi.bcm.formplugin.report.util;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Multimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.model.excel.ApiResponseModel;
import kd.fi.bcm.common.cache.MemberReader;

public class DataCollectUtil {

    public static ApiResponseModel easyBatchExecuteDCNewWithClearData(Multimap<Long, Long> org2TemplateIds,
            DynamicObject model, DynamicObject scenario, DynamicObject year, DynamicObject period, boolean isClear,
            boolean isAsync, Multimap<?, ?> excludes, long batchId, boolean isMerge) {
        List<String> collected = new ArrayList<>();
        org2TemplateIds.forEach((orgId, templateId) -> {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bcm_datacollectlog");
            log.set("batch", batchId);
            log.set("model", model.getLong("id"));
            log.set("scenario", scenario.getLong("id"));
            log.set("year", year.getLong("id"));
            log.set("period", period.getLong("id"));
            log.set("org", orgId);
            log.set("template", templateId);
            SaveServiceHelper.save(new DynamicObject[] {log});
            collected.add(MemberReader.findEntityMemberById(model.getLong("id"), orgId).getNumber() + "/"
                    + BusinessDataServiceHelper.loadSingle(templateId, "bcm_templateentity").getString("number"));
        });
        return new ApiResponseModel(collected);
    }
}
