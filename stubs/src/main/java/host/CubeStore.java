// Stand-in for the host platform: the OLAP server. One cube per model number; a cell maps each
// dimension number to a member number and holds a "value". The data file's "cubes" fill it:
// {"cubes": {"M1": [{"Entity": "E1", "Account": "A1", "value": 100}]}}.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

public final class CubeStore {

    public static final String VALUE = "value";

    private static JSONObject cubes = new JSONObject(true);
    private static final ThreadLocal<Map<String, List<Map<String, Object>>>> SANDBOXES = ThreadLocal.withInitial(HashMap::new);

    private CubeStore() {
    }

    static synchronized void load(JSONObject data) {
        cubes = data.getJSONObject("cubes");
        if (cubes == null) {
            cubes = new JSONObject(true);
            data.put("cubes", cubes);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cells(String model) {
        List<Map<String, Object>> sandbox = SANDBOXES.get().get(model);
        if (sandbox != null) {
            return sandbox;
        }
        return (List<Map<String, Object>>) cubes.computeIfAbsent(model, k -> new ArrayList<>());
    }

    /** The cells whose member of each named dimension is one of the given ones (a dimension not named: any member). */
    public static synchronized List<Map<String, Object>> query(String model, Map<String, ? extends Collection<String>> scope) {
        return cells(model).stream().filter(cell -> inScope(cell, scope)).collect(Collectors.toList());
    }

    /** Writes the value of the cell at these members, replacing the cell that has the same members. */
    public static synchronized void write(String model, Map<String, String> members, Object value) {
        List<Map<String, Object>> cells = cells(model);
        cells.removeIf(cell -> cell.size() == members.size() + 1
                && members.entrySet().stream().allMatch(e -> e.getValue().equals(cell.get(e.getKey()))));
        JSONObject cell = new JSONObject(true);
        cell.putAll(members);
        cell.put(VALUE, value);
        cells.add(cell);
    }

    /** Removes the cells in the scope and answers how many there were. */
    public static synchronized int clear(String model, Map<String, ? extends Collection<String>> scope) {
        List<Map<String, Object>> cells = cells(model);
        int before = cells.size();
        cells.removeIf(cell -> inScope(cell, scope));
        return before - cells.size();
    }

    private static boolean inScope(Map<String, Object> cell, Map<String, ? extends Collection<String>> scope) {
        return scope.entrySet().stream().allMatch(e -> e.getValue() == null || e.getValue().contains(String.valueOf(cell.get(e.getKey()))));
    }

    /** Sends this thread's reads and writes of the model's cube to a copy of it, until closeSandbox drops the copy. */
    public static synchronized void openSandbox(String model) {
        List<Map<String, Object>> copy = new ArrayList<>();
        cells(model).forEach(cell -> copy.add(new LinkedHashMap<>(cell)));
        SANDBOXES.get().put(model, copy);
    }

    public static void closeSandbox(String model) {
        SANDBOXES.get().remove(model);
    }
}
