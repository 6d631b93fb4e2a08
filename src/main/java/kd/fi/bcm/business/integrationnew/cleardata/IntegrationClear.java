/*
 * execute first resolves the model number, then checks every scope key against the model's
 * dimensions, collecting one error per unknown key. Only with no errors does it clear the cube and
 * then delete the matching rows, so an empty error map in the result signals success.
 */
package kd.fi.bcm.business.integrationnew.cleardata;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.CubeStore;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.epbs.business.mservice.bean.CleanDataContext;
import kd.fi.bcm.business.integration.model.DataCleanResult;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Stands in for the OLAP server's clearing of integrated data: removes the model's cube cells and
 * its integrated rows (bcm_integrationdata, one field per dimension number) in the context's scope.
 * A model or scope dimension that does not exist is answered as an error and nothing is cleared.
 */
public class IntegrationClear {

    private final CleanDataContext context;

    /**
     * Package-private: callers obtain instances through IntegrationClearFactory.
     */
    IntegrationClear(CleanDataContext context) {
        this.context = context;
    }

    public DataCleanResult execute() {
        DataCleanResult result = new DataCleanResult();
        String modelNumber = MemberReader.findModelNumberById(context.getModelId());
        if (modelNumber == null) {
            result.getErrorMessage().put("model", ResManager.loadKDString("体系不存在。", "IntegrationClear_1", "fi-bcm-business"));
            return result;
        }
        // A null scope is treated as empty: no dimension is checked, and the row delete then
        // matches on the model alone.
        Map<String, List<String>> scope = context.getScope() == null ? Collections.emptyMap() : context.getScope();
        Set<String> dims = MemberReader.getDimDyoByModelId(context.getModelId()).keySet();
        // Each unknown dimension gets its own entry keyed by the dimension number, so all bad keys
        // are reported together.
        scope.keySet().stream().filter(dim -> !dims.contains(dim)).forEach(dim -> result.getErrorMessage().put(dim,
                ResManager.loadKDString("维度%s不存在。", "IntegrationClear_2", "fi-bcm-business", dim)));
        if (!result.getErrorMessage().isEmpty()) {
            return result;
        }
        CubeStore.clear(modelNumber, scope);
        QFilter filter = new QFilter("model", "=", context.getModelId());
        scope.forEach((dim, members) -> {
            // Only a null member list is skipped, and it leaves that dimension unrestricted in the
            // row delete.
            if (members != null) {
                filter.and(dim, "in", members);
            }
        });
        DeleteServiceHelper.delete("bcm_integrationdata", filter.toArray());
        return result;
    }
}
