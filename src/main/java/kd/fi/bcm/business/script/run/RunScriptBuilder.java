/*
 * Builds and runs one assignment over a model's cube through CubeStore. appendV and
 * addDimensionScope accumulate, per dimension number, the set of member numbers in scope, and
 * appendStr sets the value. appendEqualSign and endRunExpress only return the builder, so calls
 * can be chained. runScript then either clears every cell in the scope or rewrites the value of
 * each existing cell there.
 */
package kd.fi.bcm.business.script.run;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Sets;

import host.CubeStore;
import kd.fi.bcm.common.PairList;

/**
 * Stand-in for the OLAP script engine: runs one assignment V(dim=member,...) = value over the
 * model's cube, limited to the dimension scopes added. Assigning null clears the cells; any other
 * value is written into the cells that exist there.
 */
public class RunScriptBuilder {

    private final String modelNumber;
    /**
     * Dimension number mapped to the member numbers allowed for it. A dimension absent from the
     * map adds no limit of its own.
     */
    private final Map<String, Collection<String>> scope = new HashMap<>();
    /**
     * Left null unless appendStr sets it, and a null value makes runScript clear cells instead of
     * writing.
     */
    private String value;

    public RunScriptBuilder(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public RunScriptBuilder appendV(PairList members) {
        // Adds each pair's member to its dimension's set, so two pairs for one dimension widen it.
        // For example, Entity=A then Entity=B gives {A, B}.
        members.forEach(pair -> scope.computeIfAbsent(pair.p1, k -> Sets.newHashSet()).add(pair.p2));
        return this;
    }

    public RunScriptBuilder appendEqualSign() {
        return this;
    }

    public RunScriptBuilder appendStr(String str) {
        // A later appendStr replaces an earlier one. Only the last value is assigned.
        value = str;
        return this;
    }

    public RunScriptBuilder endRunExpress() {
        return this;
    }

    public RunScriptBuilder addDimensionScope(String dim, String[] members) {
        // Replaces any members gathered for the dimension so far. Calling it after appendV on the
        // same dimension discards the appended members.
        scope.put(dim, Sets.newHashSet(members));
        return this;
    }

    public void runScript() {
        if (value == null) {
            CubeStore.clear(modelNumber, scope);
            return;
        }
        // Only cells the query returns are written, so no new cells are created in the scope.
        for (Map<String, Object> cell : CubeStore.query(modelNumber, scope)) {
            Map<String, String> members = new HashMap<>();
            cell.forEach((dim, member) -> members.put(dim, String.valueOf(member)));
            // The value entry is dropped, so only dimension-to-member pairs address the cell being
            // written.
            members.remove(CubeStore.VALUE);
            CubeStore.write(modelNumber, members, value);
        }
    }
}
