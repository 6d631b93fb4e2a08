/*
 * Routes chat-BI requests to data-query, template and base-data services by a method name, passing
 * each handler the nested "params" map. doChatBi reads both values from the request and builds a
 * new service instance for every call, while queryAndTraceData adds error logging around its
 * query.
 */
package kd.fi.bcm.service.report;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bcm.api.bd.CmAiBdService;
import kd.fi.bcm.api.report.CmAiDataQueryService;
import kd.fi.bcm.api.report.CmAiTemplateService;

public class ReportServiceImpl implements ReportService {

    private static final Log log = LogFactory.getLog(ReportServiceImpl.class);

    @Override
    public List<Map<String, Object>> queryAndTraceData(Map<String, Object> params) {
        List<Map<String, Object>> rst = null;
        // A failure is logged and rethrown, as the other handlers in doChatBi let exceptions
        // propagate.
        try {
            rst = new CmAiDataQueryService().doQueryAndTrace(params);
        } catch (Exception ex) {
            log.error( "queryAndTraceData error",ex);
            throw ex;
        }
        return rst;
    }

    @Override
    public Object doChatBi(Map<String, Object> params) {

        Object methodObj = params.get("method");
        // A missing or blank method is only logged and execution continues; it then becomes "null"
        // or an empty string, which matches no case, so null is returned.
        if (methodObj == null || String.valueOf(methodObj).trim().isEmpty()) {
            log.error("doChatBi error", new Exception("method is empty"));
        }

        String method = String.valueOf(methodObj).trim();

        // If the request has no "params" entry, null is passed on to the chosen handler.
        Map<String, Object> realParams = (Map<String, Object>) params.get("params");

        // Matching is exact and case-sensitive after trimming, so " queryTemplates " reaches
        // queryTemplates.
        switch (method){
            case "queryAndTraceData":
                return queryAndTraceData(realParams);
            case "queryReportStructure":
                return new CmAiTemplateService().buildTemplateDataMap(realParams );
            case "queryDimensionMembers":
                return new CmAiBdService().queryDimensionMembers(realParams);
            case "traceDataDetail":
                return new CmAiDataQueryService().traceDataDetail(realParams);
            case "queryTemplates":
                return new CmAiTemplateService().queryTemplates(realParams);
            case "queryModelList":
                return new CmAiDataQueryService().queryModelList(realParams);
            case "isMemsInTemplate":
                return new CmAiTemplateService().isMemsInTemplate(realParams );
            default: return null;
        }
    }

}
