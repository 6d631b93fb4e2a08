/*
 * Shared checks for service implementations. validModelPerm turns a model number into an optional
 * error message; an empty result means the caller may proceed. resetCurrentUser switches the
 * request context to a given user id, after first confirming that the user exists.
 */
package kd.fi.bcm.service;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.serviceHelper.ModelPermHelper;
import kd.fi.bcm.business.serviceHelper.UserServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.RequestContextUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 业务接口抽象服务类
 */
public abstract class AbstractMsService {

    /**
    * @Description 校验用户是否拥有当前体系权限
    */
    Optional<String> validModelPerm(String modelNum) {
        // Checks run in a fixed order and stop at the first failure: empty number, then unknown
        // model, then missing permission.
        if (StringUtils.isEmpty(modelNum)) {
            return Optional.of("modelNum is required.");
        }
        Long modelId = MemberReader.findModelIdByNum(modelNum);
        // A lookup result of 0 is treated as the model not existing.
        if (modelId == 0L) {
            return Optional.of("modelNum is not exists.");
        }
        if (ModelPermHelper.hasModelPerm(modelId)) {
            return Optional.empty();
        }else {
            return Optional.of(ResManager.loadKDString("用户无当前体系使用权限。", "AbstractMsService_1", "fi-bcm-mservice"));
        }
    }

    void resetCurrentUser(Long applicantId) {
        // A null id skips the lookup, so it falls into the same not-found error below.
        Map<String, Object> userInfo = applicantId == null ? null : UserServiceHelper.getUserInfoByID(applicantId);
        if (userInfo == null || userInfo.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("传入的用户ID%s不存在。", "AbstractMsService_2", "fi-bcm-mservice"), applicantId));
        }
        // Reached only for an id that resolved to a non-empty user record.
        RequestContextUtil.resetContext(String.valueOf(applicantId));
    }
}
