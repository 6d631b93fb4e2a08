/*
 * Checks and lookups for investment elimination work on orgs in one scenario, year and period.
 * queryEffectiveOrgNode walks the cached entity tree depth-first from a starting node.
 * checkOrgAccessible applies three guards in turn and throws at the first that fails.
 * queryInvSheetPaperResult returns elimination sheet rows as plain maps.
 */
package kd.fi.bcm.business.invest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class InvestServiceHelper {

    /** The org's nodes in the subtree of the org view's top node. */
    public static List<IDNumberTreeNode> queryEffectiveOrgNode(long model, long scene, long year, long period,
            long schemeNodeId, String orgNumber) {
        // The recursive walk fills the list in pre-order, so a node comes before its descendants.
        List<IDNumberTreeNode> nodes = new ArrayList<>();
        // schemeNodeId is looked up as an entity member. The walk includes that node itself, so it
        // is returned when its own number matches.
        collect(MemberReader.findEntityMemberById(model, schemeNodeId), orgNumber, nodes);
        return nodes;
    }

    private static void collect(IDNumberTreeNode node, String orgNumber, List<IDNumberTreeNode> nodes) {
        // Matching is by number only, so every node in the subtree with that number is returned.
        // Recursion depth equals the subtree's depth.
        if (orgNumber.equals(node.getNumber())) {
            nodes.add(node);
        }
        node.getChildren().forEach(child -> collect(child, orgNumber, nodes));
    }

    /** Throws when the org's data period is closed (CM012), the org is not versioned or its report is submitted. */
    public static void checkOrgAccessible(long model, long scene, long year, long period, long orgId) {
        // The period check runs only when the model's CM012 parameter is on. It needs the org
        // number, which is read from the member cache.
        if (ConfigServiceHelper.getBoolParam(model, "CM012") && !PeriodSettingHelper.checkPeriodStatus(model,
                MemberReader.findEntityMemberById(model, orgId).getNumber(), scene, year, period, "datastatus")) {
            throw new KDBizException(ResManager.loadKDString("当前组织数据期间已关闭或未开启，无法进行操作。",
                    "InvestServiceHelper_6", "fi-bcm-business", new Object[0]));
        }
        // Reached only after the period guard passes, so when several conditions hold, the order
        // decides which message the user sees.
        if (MergeControlHelper.isQuoteLocked(model, scene, year, period, orgId)) {
            throw new KDBizException(ResManager.loadKDString("当前组织未开启版本化。",
                    "InvestServiceHelper_7", "fi-bcm-business", new Object[0]));
        }
        // The flow status comes from the merge status of this exact org, scenario, year and
        // period.
        if (MergeStatusHelper.getMcStatus(model, scene, year, period, orgId).getFlow().isSubmit()) {
            throw new KDBizException(ResManager.loadKDString("当前组织默认币报表状态为“已提交”或者“已归档”，无法进行操作。",
                    "InvestServiceHelper_8", "fi-bcm-business", new Object[0]));
        }
    }

    /** The list rows of the orgs' elimination sheets in the period, of the templates given (null: all). */
    public static Object queryInvSheetPaperResult(Long model, Long scene, Long year, Long period, Set<String> orgNums,
            Set<Long> templateIds) {
        QFilter filter = new QFilter("model", "=", model).and("scenario", "=", scene).and("year", "=", year)
                .and("period", "=", period).and("entity.number", "in", orgNums);
        // Only null skips the template condition; any non-null set, even an empty one, adds an
        // "in" condition.
        if (templateIds != null) {
            filter.and("template.id", "in", templateIds);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows are ordered by id, and each is copied into a new LinkedHashMap so callers get plain
        // maps.
        for (DynamicObject row : QueryServiceHelper.query("bcm_invlimsheetentity",
                "id,entity.number,template.id,template.number,template.name,from", filter.toArray(), "id")) {
            rows.add(new LinkedHashMap<>(row.getValues()));
        }
        // Declared as Object although it always returns a List of maps, so callers must cast.
        return rows;
    }
}
