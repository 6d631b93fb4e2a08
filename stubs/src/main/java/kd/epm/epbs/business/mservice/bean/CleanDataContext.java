// Stand-in for the other application's module: what to clear, a model and, per dimension number,
// the member numbers of the scope (a dimension not named: all its members).
package kd.epm.epbs.business.mservice.bean;

import java.util.List;
import java.util.Map;

public class CleanDataContext {

    private Long modelId;
    private Map<String, List<String>> scope;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Map<String, List<String>> getScope() {
        return scope;
    }

    public void setScope(Map<String, List<String>> scope) {
        this.scope = scope;
    }
}
