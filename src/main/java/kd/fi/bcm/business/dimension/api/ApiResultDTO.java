/*
 * Builds the map form of an API answer: a success carries data, a failure carries an error
 * message, and the map leaves out whichever of the two is null.
 */
package kd.fi.bcm.business.dimension.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of an API call: success, the error message of a failure, and the data.
 */
public class ApiResultDTO {

    private final boolean success;
    private final String errorMsg;
    private final Object data;

    private ApiResultDTO(boolean success, String errorMsg, Object data) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public static ApiResultDTO success(Object data) {
        return new ApiResultDTO(true, null, data);
    }

    public static Map<String, Object> failToMap(String errorMsg) {
        return new ApiResultDTO(false, errorMsg, null).toMap();
    }

    /**
     * Null fields are left out, so success(null).toMap() gives just {success=true} and
     * failToMap("x") gives {success=false, errorMsg=x}; the LinkedHashMap keeps success as the
     * first key.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        if (errorMsg != null) {
            map.put("errorMsg", errorMsg);
        }
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }
}
