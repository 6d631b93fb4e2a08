/*
 * Holds the members of a cube read, keyed by dimension number; the getter hands back the stored
 * map itself.
 */
package kd.fi.bcm.business.dimension.api;

import java.util.List;
import java.util.Map;

/**
 * A cube query: for each dimension number, the member numbers to read (a dimension not named:
 * every member).
 */
public class QueryOlapDataDTO {

    private Map<String, List<String>> members;

    public Map<String, List<String>> getMembers() {
        return members;
    }

    public void setMembers(Map<String, List<String>> members) {
        this.members = members;
    }
}
