package kd.fi.bcm.business.invest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InvestServiceHelper {

    /** The invest-sheet papers of the orgs in the period (of the templates, when given): id, number, org, template, status. */
    public static List<Map<String, Object>> queryInvSheetPaperResult(Long modelId, Long sceneId, Long yearId, Long periodId, Set<String> orgNums, Set<Long> templateIds) {
        QFilter filter = new QFilter("model", "=", modelId).and("scenario", "=", sceneId).and("year", "=", yearId)
                .and("period", "=", periodId).and("org.number", "in", orgNums);
        if (templateIds != null) {
            filter.and("template", "in", templateIds);
        }
        return QueryServiceHelper.query("bcm_invsheetpaper", "id,number,org.number,template,status", filter.toArray(), "number").stream()
                .map(row -> (Map<String, Object>) row.getValues()).collect(Collectors.toList());
    }
}
