/*
 * Runs batch creation and update of entity members for a model and reports the outcome as a map
 * with a "success" flag and, on failure, an "errorMsg" text. Both batch methods follow the same
 * path. They parse the JSON into DTOs, switch to the first item's applicant user if one is given,
 * check model permission, pass the list to MemberServiceHelper, and then ask the EPIC service to
 * sync recently changed members. Errors are returned in the map rather than thrown.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.epbs.common.enums.AppTypeEnum;
import kd.epm.epbs.common.util.DateTimeUtils;
import kd.fi.bcm.business.dimension.api.CreateEntityDTO;
import kd.fi.bcm.business.dimension.api.UpdateEntityDTO;
import kd.fi.bcm.business.dimension.helper.MemberServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.ThrowableHelper;

public class EntityMemberMsServiceImpl extends AbstractMsService implements EntityMemberMsService {

    /**
     * Shared by all calls: each batch method starts the watch and closes it with infoEnd.
     */
    protected static WatchLogger log = BcmLogFactory.getWatchLogInstance(EntityMemberMsServiceImpl.class);


    @Override
    public Map<String, Object> batchUpdateEntity(String modelNum, String paramJson) {
        log.startWatch();
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        List<UpdateEntityDTO> params;
        try {
            // If the JSON fails to parse, the method returns early with success false, before any
            // user switch or permission check.
            params = JSON.parseObject(paramJson, new TypeReference<List<UpdateEntityDTO>>() {
            });
        } catch (Exception ex) {
            log.error("parse object fail."+ ThrowableHelper.toString(ex));
            result.put("success", false);
            result.put("errorMsg", "paramJson parse fail." + ThrowableHelper.toString(ex));
            return result;
        }
        try {
            //切换到特定用户
            Long userId = params.get(0).getApplicantId();
            // Only the first DTO's applicant is used for the whole batch. A null or zero id keeps
            // the current user. An empty list makes get(0) throw, which the catch below reports as
            // an error.
            if (userId != null && userId != 0) {
                resetCurrentUser(userId);
            }
            // This replaces the result map with a new one from validParam. A permission failure is
            // returned as it stands, and nothing is written.
            result = validParam(modelNum);
            if (result.get("errorMsg") != null) {
                return result;
            }
            MemberServiceHelper.batchUpdateEntity(modelNum, params);
            // Runs only after the helper call has returned without throwing. Sync errors are
            // caught inside, so they never change the result.
            syncDataToEpicMember(modelNum);
        } catch (Exception ex) {
            log.error("batch create entity fail."+ex.getMessage());
            // An exception whose message is exactly "ROLLBACK" is only logged, and the returned
            // map keeps success true.
            if (!"ROLLBACK".equals(ex.getMessage())){
                result.put("errorMsg", ex.getMessage());
                result.put("success", false);
            }
        }
        log.infoEnd("batch create entity end.");
        return result;
    }

    @Override
    public Map<String, Object> batchCreateEntity(String modelNum, String paramJson) {
        log.startWatch();
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        List<CreateEntityDTO> params;
        try {
            params = JSON.parseObject(paramJson, new TypeReference<List<CreateEntityDTO>>() {
            });
        } catch (Exception ex) {
            log.error("parse object fail."+ThrowableHelper.toString(ex));
            result.put("success", false);
            result.put("errorMsg", "paramJson parse fail." + ThrowableHelper.toString(ex));
            return result;
        }
        try {
            //切换到特定用户
            Long userId = params.get(0).getApplicantId();
            if (userId != null && userId != 0) {
                resetCurrentUser(userId);
            }
            result = validParam(modelNum);
            if (result.get("errorMsg") != null) {
                return result;
            }
            MemberServiceHelper.batchCreateEntity(modelNum, params);
            syncDataToEpicMember(modelNum);
        } catch (Exception ex) {
            log.error("batch create entity fail."+ex.getMessage());
            // Same "ROLLBACK" handling as in batchUpdateEntity.
            if (!"ROLLBACK".equals(ex.getMessage())){
                result.put("errorMsg", ex.getMessage());
                result.put("success", false);
            }
        }
        log.infoEnd("batch create entity end.");
        return result;
    }
    private void syncDataToEpicMember(String modelNum) {
        try {
            // The window goes back ten minutes from now: a call at 10:30 syncs members changed
            // since 10:20.
            Date sinceTime = DateTimeUtils.addMinute(new Date(), -10L);
            long modelId = MemberReader.findModelIdByNum(modelNum);
//          同步成员
            DispatchServiceHelper.invokeBizService(AppTypeEnum.EPIC.getColudNum(),
                    AppTypeEnum.EPIC.getMserivceAppId(),
                    "MemberSyncService", "syncMembers", new Object[]{modelId, sinceTime});
        } catch (Exception e) {
            // Logged only, so the batch call still reports its own result.
            log.error("sync data to epic member fail:" + e.getMessage());
        }
    }

    private Map<String, Object> validParam(String modelNum) {

        // Wraps the Optional from validModelPerm: if a message is present it becomes errorMsg with
        // success false, otherwise success true.
        Map<String, Object> result = new HashMap<>(16);
        Optional<String> errorMsg = validModelPerm(modelNum);
        if (errorMsg.isPresent()) {
            result.put("errorMsg", errorMsg.get());
            result.put("success", false);
        } else {
            result.put("success", true);
        }
        return result;
    }

}
