package kd.fi.bcm.formplugin.report.util;

import com.google.common.collect.Multimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.business.model.excel.ApiResponseModel;

public class DataCollectUtil {

    public static ApiResponseModel easyBatchExecuteDCNewWithClearData(Multimap<Long, Long> org2TemplateIds,
            DynamicObject model, DynamicObject scenario, DynamicObject year, DynamicObject period, boolean isClear,
            boolean isAsync, Multimap<?, ?> excludes, long batchId, boolean isMerge) {
        throw new UnsupportedOperationException("TODO issue 12");
    }
}
