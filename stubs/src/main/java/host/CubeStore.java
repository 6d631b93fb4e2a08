// Stand-in for the host platform: the OLAP server. One cube per model number, read from the data
// file's "cubes": a cell maps dimension numbers to member numbers and holds its "value".
package host;

import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class CubeStore {

    private CubeStore() {
    }

    /** The sum of the values of the cells that hold the given member of each given dimension. */
    public static BigDecimal sum(String cube, Map<String, String> members) {
        JSONObject cubes = EntityStore.data().getJSONObject("cubes");
        JSONArray cells = cubes == null ? null : cubes.getJSONArray(cube);
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; cells != null && i < cells.size(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            if (members.entrySet().stream().allMatch(m -> m.getValue().equals(cell.getString(m.getKey())))) {
                sum = sum.add(cell.getBigDecimal("value"));
            }
        }
        return sum;
    }
}
