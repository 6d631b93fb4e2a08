// Stand-in for the host platform: the type of an entity row or entry row, with its schema node
// from metadata/entities.json (its reference fields and entry collections).
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, Object> schema;

    public DynamicObjectType(String name, Map<String, Object> schema) {
        this.name = name;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getSchema() {
        return schema;
    }
}
