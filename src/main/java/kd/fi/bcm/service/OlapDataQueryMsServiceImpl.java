/*
 * Answers an OLAP data query for a model and returns the result as a map. It checks model
 * permission with validModelPerm, parses the JSON into a QueryOlapDataDTO, runs
 * OlapDataQueryHelper.queryData and converts the ApiResultDTO to a map. A failed permission check
 * or a null DTO gives a failure map, while parse and query exceptions are logged and rethrown as
 * KDBizException.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.Optional;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.dimension.api.ApiResultDTO;
import kd.fi.bcm.business.dimension.api.QueryOlapDataDTO;
import kd.fi.bcm.business.olap.OlapDataQueryHelper;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.ThrowableHelper;

public class OlapDataQueryMsServiceImpl extends AbstractMsService implements OlapDataQueryMsService {

    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, OlapDataQueryMsServiceImpl.class);

    @Override
    public Map<String, Object> queryData(String modelNum, String jsonParam) {
        // Starts the timer that infoEnd closes; early returns and thrown exceptions skip that end
        // log.
        log.startWatch();
        // 校验权限
        Optional<String> errorMsg = validModelPerm(modelNum);
        if (errorMsg.isPresent()) {
            return ApiResultDTO.failToMap(errorMsg.get());
        }

        // 解析数据
        QueryOlapDataDTO dto;
        try {
            dto = JSON.parseObject(jsonParam, new TypeReference<QueryOlapDataDTO>() {
            });
        } catch (Exception ex) {
            log.error("parse object fail." + ThrowableHelper.toString(ex));
            throw new KDBizException(ex.getMessage());
        }
        // A parse that yields no object is answered with a failure map instead of an exception.
        if (dto == null) {
            return ApiResultDTO.failToMap("param is invalid.");
        }
        // 查询数据
        ApiResultDTO result;
        try {
            result = OlapDataQueryHelper.queryData(modelNum, dto);
        } catch (Exception ex) {
            log.error("query olap data fail." + ThrowableHelper.toString(ex));
            throw new KDBizException(ex.getMessage());
        }
        log.infoEnd("query olap data api end.");
        return result.toMap();
    }
}
