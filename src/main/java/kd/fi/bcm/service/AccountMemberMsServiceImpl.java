/*
 * Batch-creates account members in a model from a JSON array and reports the outcome as a map with
 * a success flag and, on failure, an errorMsg. batchCreateAccount parses the JSON into
 * CreateAccountDTO items and may switch to the applicant of the first item. It then checks model
 * permission through the inherited validModelPerm, validates each item's fields and hands the
 * whole list to MemberServiceHelper. Validation and creation failures surface as exceptions, which
 * are caught and written into the result map.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.dimension.api.CreateAccountDTO;
import kd.fi.bcm.business.dimension.helper.MemberServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.DimensionUtils;
import kd.fi.bcm.common.util.ThrowableHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 科目业务处理服务
 */
public class AccountMemberMsServiceImpl extends AbstractMsService implements AccountMemberMsService {

    /**
     * Timed between startWatch at entry and infoEnd at the normal exit.
     */
    protected static final WatchLogger log = BcmLogFactory.getWatchLogInstance(AccountMemberMsServiceImpl.class);

    @Override
    public Map<String, Object> batchCreateAccount(String modelNum, String paramJson) {
        log.startWatch();
        Map<String, Object> map = new HashMap<>(16);
        map.put("success", true);
        List<CreateAccountDTO> params;
        try {
            // On a parse failure the method returns at once, without reaching infoEnd.
            params = JSON.parseObject(paramJson, new TypeReference<List<CreateAccountDTO>>(){});
        } catch (Exception e) {
            log.error("parse object fail." + ThrowableHelper.toString(e));
            map.put("success", false);
            map.put("errorMsg", "paramJson parse fail." + ThrowableHelper.toString(e));
            return map;
        }

        try {
            // 以申请人身份执行后续操作
            Long applicantId = params.get(0).getApplicantId();
            // Only the first item's applicantId is consulted, and a null or 0 id leaves the
            // current user unchanged. An unknown id throws, and so does get(0) on an empty list;
            // the catch below reports either one.
            if (applicantId != null && applicantId != 0) {
                resetCurrentUser(applicantId);
            }
            // 以上是特殊校验
            map = validParam(modelNum);
            if (map.get("errorMsg") != null) {
                return map;
            }

            // Runs before any creation, so a single bad item aborts the whole batch and nothing is
            // passed to MemberServiceHelper.
            validateParams(modelNum, params);
            MemberServiceHelper.batchCreateAccount(modelNum, params);
        } catch (Exception e) {
            log.error("batch create account fail." + e.getMessage());
            // An exception whose message is exactly ROLLBACK is only logged, and the map keeps its
            // current success value. Any other message marks the result as failed.
            if (!"ROLLBACK".equals(e.getMessage())) {
                map.put("errorMsg", e.getMessage());
                map.put("success", false);
            }
        }
        log.infoEnd("batch create account end.");
        return map;
    }

    /**
     * Wraps the Optional from validModelPerm into the same map shape that batchCreateAccount
     * returns.
     */
    private Map<String, Object> validParam(String modelNum) {
        Map<String, Object> map = new HashMap<>(16);
        // 用户是否有体系使用权限
        Optional<String> errorMsg = validModelPerm(modelNum);
        if (errorMsg.isPresent()) {
            map.put("errorMsg", errorMsg.get());
            map.put("success", false);
        } else {
            map.put("success", true);
        }
        return map;
    }

    /**
     * @Description 对参数做基础校验
     */
    private void validateParams(String modelNum, List<CreateAccountDTO> params) {
        // The account dimension's view setting is read once for the model and then applied to
        // every item.
        long modelId = MemberReader.findModelIdByNum(modelNum);
        long dimId = MemberReader.getDimensionIdByNum(modelId, DimTypesEnum.ACCOUNT.getNumber());
        boolean openDimView = DimensionUtils.isOpenDimView(dimId);
        for (CreateAccountDTO accountDTO : params) {
            // Fields are checked in a fixed order and the first empty one throws. Messages after
            // the number check include the item's number to identify it.
            if (openDimView && StringUtils.isEmpty(accountDTO.getSchemeNum())) {
                throw new KDBizException(ResManager.loadKDString("当前体系开启了科目视图，视图编码schemeNum不能为空。", "AccountMemberMsServiceImpl_1", "fi-bcm-mservice"));
            }
            if (StringUtils.isEmpty(accountDTO.getNumber())) {
                throw new KDBizException(ResManager.loadKDString("编码number不能为空。", "AccountMemberMsServiceImpl_2", "fi-bcm-mservice"));
            }
            if (StringUtils.isEmpty(accountDTO.getName())) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]名称name不能为空。", "AccountMemberMsServiceImpl_3", "fi-bcm-mservice"), accountDTO.getNumber()));
            }
            if (StringUtils.isEmpty(accountDTO.getParentNum())) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]上级科目编码parentNum不能为空。", "AccountMemberMsServiceImpl_4", "fi-bcm-mservice"), accountDTO.getNumber()));
            }
            if (StringUtils.isEmpty(accountDTO.getDrcrdirect())) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]借贷方向drcrdirect不能为空。", "AccountMemberMsServiceImpl_5", "fi-bcm-mservice"), accountDTO.getNumber()));
            }
            if (StringUtils.isEmpty(accountDTO.getAccounttype())) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]科目类型accounttype不能为空。", "AccountMemberMsServiceImpl_6", "fi-bcm-mservice"), accountDTO.getNumber()));
            }
            // Items without custom properties skip the property check.
            if (accountDTO.getProperties() == null || accountDTO.getProperties().isEmpty()) {
                continue;
            }
            // 校验自定义属性列名及其值
            accountDTO.getProperties().forEach((key, value) -> {
                // Each key must be one of MemberServiceHelper.propertyFields, and the message
                // lists the allowed names. An exception thrown inside the lambda leaves forEach
                // and validateParams, so the loop ends.
                if (! MemberServiceHelper.propertyFields.contains(key)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("[%1$s]自定义属性列名[%2$s]不存在，合法的属性列名为：%3$s。", "AccountMemberMsServiceImpl_7", "fi-bcm-mservice"), accountDTO.getNumber(), key, MemberServiceHelper.propertyFields));
                }
                if (StringUtils.isEmpty(value)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("[%1$s]自定义属性列名[%2$s]的值不能为空。", "AccountMemberMsServiceImpl_8", "fi-bcm-mservice"), accountDTO.getNumber(), key));
                }
            });
        }
    }

}
