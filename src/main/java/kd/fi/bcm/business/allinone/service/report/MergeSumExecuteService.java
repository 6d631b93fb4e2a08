/*
 * Runs the merge-sum step for one tree node and its direct children when the context asks for it.
 * It first checks that no child's currency differs from the node's. Unless the status check is
 * off, it then checks that the node has no locked data for the fixed scenario, year and period.
 * Either failure throws KDBizException before anything is read or written. It then queries the
 * children's cells, regroups them under the node's entity number and writes one sum per remaining
 * member combination.
 */
package kd.fi.bcm.business.allinone.service.report;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import host.CubeStore;
import host.EntityStore;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.allinone.model.OrgNode;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.business.model.FixedItem;

/**
 * Stand-in for the consolidation engine's merge-sum: writes into the org's cells of the run's
 * scenario, year and period the sums of its children's cells of the same other members. A child
 * kept in another currency than the org stops it, since it would need a conversion first; with
 * the status check on, so does locked data of the org.
 */
public class MergeSumExecuteService {

    private final OrgNode node;
    /**
     * On by default; setCheckStatus(false) skips only the lock query, never the currency check.
     */
    private boolean checkStatus = true;

    public MergeSumExecuteService(OrgNode node) {
        this.node = node;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void executeService(ExecuteContext ctx) {
        if (!ctx.isMergeSum()) {
            return;
        }
        for (OrgNode child : node.getChildren()) {
            // A null currency on either side skips the comparison, so only two set currencies that
            // differ stop the run.
            if (child.getCurrency() != null && node.getCurrency() != null && !child.getCurrency().equals(node.getCurrency())) {
                throw new KDBizException(String.format(ResManager.loadKDString("组织%1$s的币种与上级组织%2$s不同，需先折算。",
                        "MergeSumExecuteService_0", "fi-bcm-business", new Object[0]), child.getNumber(), node.getNumber()));
            }
        }
        FixedItem item = ctx.getFixedItem();
        if (checkStatus && QueryServiceHelper.exists(LockScopeServiceHelper.ENTITY, new QFilter("model", "=", item.getModel().getId())
                .and("scenario", "=", item.getScenario().getId()).and("year", "=", item.getYear().getId())
                .and("period", "=", item.getPeriod().getId()).and("entity", "=", node.getId())
                .and("status", "=", LockScopeServiceHelper.LOCKED).toArray())) {
            throw new KDBizException(String.format(ResManager.loadKDString("组织%s的数据已锁定。", "MergeSumExecuteService_1",
                    "fi-bcm-business", new Object[0]), node.getNumber()));
        }
        // The scope fixes scenario, year and period to the run's members and lets Entity range
        // over the children's numbers, so only direct children are summed.
        Map<String, Collection<String>> scope = new HashMap<>();
        scope.put("Scenario", Collections.singleton(item.getScenario().getNumber()));
        scope.put("Year", Collections.singleton(item.getYear().getNumber()));
        scope.put("Period", Collections.singleton(item.getPeriod().getNumber()));
        scope.put("Entity", node.getChildren().stream().map(OrgNode::getNumber).collect(Collectors.toSet()));
        Map<Map<String, String>, BigDecimal> sums = new HashMap<>();
        for (Map<String, Object> cell : CubeStore.query(item.getModel().getNumber(), scope)) {
            Map<String, String> members = new HashMap<>();
            cell.forEach((dim, member) -> members.put(dim, String.valueOf(member)));
            // Removing the value leaves a key made only of dimension members.
            members.remove(CubeStore.VALUE);
            // Putting the node's number in place of the child's makes cells that differ only in
            // Entity share one key. HashMap keys compare maps by content, so those cells add up.
            // Example: child A with 10 and child B with 5 at the same account give 15 for the
            // node.
            members.put("Entity", node.getNumber());
            BigDecimal value = EntityStore.toNumber(cell.get(CubeStore.VALUE));
            // A cell value that toNumber returns as null counts as zero.
            sums.merge(members, value == null ? BigDecimal.ZERO : value, BigDecimal::add);
        }
        // All writes come after the whole query result has been read, one write per key.
        sums.forEach((members, sum) -> CubeStore.write(item.getModel().getNumber(), members, sum));
    }
}
