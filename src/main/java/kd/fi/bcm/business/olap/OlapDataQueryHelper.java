/*
 * Passes the query's member map to CubeStore.query for the given model number and wraps the result
 * as a success. A null member map is sent as an empty map.
 */
package kd.fi.bcm.business.olap;

import java.util.Collections;

import host.CubeStore;
import kd.fi.bcm.business.dimension.api.ApiResultDTO;
import kd.fi.bcm.business.dimension.api.QueryOlapDataDTO;

/**
 * Stand-in for the query against the OLAP server: reads the cells of the model's cube at the
 * members the query names.
 */
public class OlapDataQueryHelper {

    public static ApiResultDTO queryData(String modelNum, QueryOlapDataDTO dto) {
        return ApiResultDTO.success(CubeStore.query(modelNum, dto.getMembers() == null ? Collections.emptyMap() : dto.getMembers()));
    }
}
