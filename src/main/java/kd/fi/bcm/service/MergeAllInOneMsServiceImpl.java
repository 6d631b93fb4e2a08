/*
 * Runs a consolidation merge from a JSON request string and answers with a JSON string that holds
 * "success" and, when there are any, "messages". execute checks that the five member numbers are
 * present and exist, then checks operation permission and write permission on the organisation. It
 * narrows the organisation by effectiveness, checks that the period is open, builds a FixedItem
 * and a MergeCondition, and starts the merge through MergeControlHelper. When the merge returns a
 * progress id, checkMergeProcessStatus polls that progress record until it reaches an end state or
 * times out, so the call blocks for that time. One message set passes through every check and
 * becomes the response messages, so identical texts collapse into one.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.epm.epbs.business.paramsetting.ParamSettingServiceHelper;
import kd.fi.bcm.business.allinone.service.MergeProgressHelper;
import kd.fi.bcm.business.mergecontrol.MergeCondition;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.mergecontrol.MergeControlService;
import kd.fi.bcm.business.model.FixedItem;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ProgressStatusEnum;
import kd.fi.bcm.common.model.ResultBox;
import kd.fi.bcm.task.common.OperatorHelper;

import org.apache.commons.lang3.StringUtils;

public class MergeAllInOneMsServiceImpl implements MergeAllInOneMsService {

    private static final Log logger = LogFactory.getLog(MergeAllInOneMsServiceImpl.class);
    private static final String MS_MODULE = "fi-bcm-mservice";
    /**
     * Wait in milliseconds between two reads of the merge progress record.
     */
    private static final int SLEEP_TIME = 10000;// 10s

    @Override
    public String execute(String paramJson) {
        logger.info("MergeAllInOneMsService execute paramJson {}", paramJson);
        // The five values are cast to String, so these keys must hold JSON strings; mergeScope and
        // the is* flags are read later from the same map.
        Map<String, Object> paramMap = JSON.parseObject(paramJson);
        // 1、参数校验
        String modelNumber = (String) paramMap.get("modelNumber");
        String entityNumber = (String) paramMap.get("entityNumber");
        String scenarioNumber = (String) paramMap.get("scenarioNumber");
        String yearNumber = (String) paramMap.get("yearNumber");
        String periodNumber = (String) paramMap.get("periodNumber");

        String validateError = validateParamsIsEmpty(modelNumber, entityNumber, scenarioNumber, yearNumber, periodNumber);
        if (validateError != null) {
            return buildErrorResult(validateError);
        }
        // Runs only after the emptiness check, because the member lookups need non-empty numbers.
        validateError = validateParamsIsExist(modelNumber, entityNumber, scenarioNumber, yearNumber, periodNumber);
        if (validateError != null) {
            return buildErrorResult(validateError);
        }

        // 2、操作权限校验
        Long modelId = MemberReader.findModelIdByNum(modelNumber);
        // The same lookups as in validateParamsIsExist; they run only after that check has found
        // every member, so getId is never called on the not-found node.
        Long scenarioId = MemberReader.findScenaMemberByNum(modelNumber, scenarioNumber).getId();
        Long yearId = MemberReader.findFyMemberByNum(modelNumber, yearNumber).getId();
        Long periodId = MemberReader.findPeriodMemberByNum(modelNumber, periodNumber).getId();
        IDNumberTreeNode orgNode = MemberReader.findEntityMemberByNum(modelNumber, entityNumber);
        Long orgId = orgNode.getId();

        // The permission is checked for the user of the current request context.
        String permError = checkOperationPermission(modelId, RequestContext.getOrCreate().getCurrUserId());
        if (permError != null) {
            return buildErrorResult(permError);
        }

        // 3、数据权限校验
        Set<Long> orgSet = Sets.newHashSet(orgId);
        Set<String> msgs = new HashSet<>(16);
        // Passes while orgSet still holds at least one organisation after the call; a message
        // about organisations without write permission can be added even when it passes.
        if (!checkOrgWritePermission(modelId, orgSet, msgs)) {
            return buildResult(false, msgs);
        }

        // 4、有效性校验
        checkOrgEffectiveness(modelId, scenarioId, yearId, periodId, orgSet, msgs);

        // 5、打开期间校验
        if (!checkPeriodOpenStatus(modelId, scenarioId, yearId, periodId, orgSet, msgs)) {
            // The period check ran on orgSet as narrowed by checkOrgEffectiveness, which never
            // stops the flow; any message it added is returned here as well.
            return buildResult(false, msgs);
        }

        // 6、执行合并
        FixedItem fixedItem = FixedItem.newOne(
                SimpleItem.newOne(modelId, modelNumber),
                SimpleItem.newOne(scenarioId, scenarioNumber),
                SimpleItem.newOne(yearId, yearNumber),
                SimpleItem.newOne(periodId, periodNumber),
                SimpleItem.newOne(orgNode.getId(), orgNode.getNumber()));
        fixedItem.setOrg(SimpleItem.newOne(orgNode.getId(), orgNode.getNumber()));

        // The merge flags come from the same request map, with defaults for missing keys (see
        // getMergeCondition).
        MergeCondition condition = getMergeCondition(paramMap);

        // Refuses to start when the merge control reports a merge in progress for this fixed item
        // and scope, and returns that report's text.
        ResultBox checkProcessResult = MergeControlService.getInstance().checkOnProcessing(fixedItem, condition.getMergeScope());
        if (checkProcessResult.isNotSuccess()) {
            // 有合并在执行
            msgs.add(checkProcessResult.getMessageText());
            return buildResult(false, msgs);
        }

        // On success the result data is read as the Long id of the merge progress record.
        ResultBox result = MergeControlHelper.execMerge(fixedItem, condition);
        String errorMsg = result.getMessageText();
        if (result.isNotSuccess()) {
            // A blank failure text is not added, so the response has no empty message.
            if (StringUtils.isNotEmpty(errorMsg)) {
                msgs.add(errorMsg);
            }
            return buildResult(false, msgs);
        }

        // 7、查询合并状态
        Long mergeProgressId = (Long) result.getData();
        // With a progress id the call waits for the merge to finish, and the final status decides
        // success.
        if (Objects.nonNull(mergeProgressId)) {
            return buildResult(checkMergeProcessStatus(mergeProgressId, msgs), msgs);
        }
        // Without a progress id the merge counts as successful at once; passing null means
        // messages gathered earlier, such as an effectiveness note, are left out of the response.
        return buildResult(true, null);
    }

    /**
     * 检查合并过程状态
     */
    private boolean checkMergeProcessStatus(long progressId, Set<String> msgs) {
        // The timeout clock starts before the first status read.
        long startTime = new Date().getTime();
        // 获取超时时间，默认30分钟
        Long timeoutMinutes = ParamSettingServiceHelper.getInt(0L, "IntegrationWaitMergeTimeOut");
        // A missing or zero setting falls back to 30 minutes.
        if (timeoutMinutes == null || timeoutMinutes == 0L) {
            timeoutMinutes = 30L;
        }
        // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
        long timeoutMillis = timeoutMinutes * 60 * 1000L;
        boolean isSuccess = false;
        DynamicObject mergeProgress;
        // The loop ends only when the merge succeeds, the record is missing, the status is failed
        // or terminating, the time runs out, or the sleep is interrupted.
        for (;;) {
            mergeProgress = MergeProgressHelper.getMergeProgress(progressId);
            if (mergeProgress == null) {
                // 合并进度记录不存在，返回失败
                msgs.add(ResManager.loadKDString("智能合并进度不存在。", "MergeAllInOneMsServiceImpl_14", MS_MODULE));
                return false;
            }
            String progressStatus = mergeProgress.getString("fstatus");
            if (Objects.equals(progressStatus, ProgressStatusEnum.SUCCESS.getCode())) {
                // 合并成功，退出循环
                isSuccess = true;
                break;
            }
            // The terminating and terminated statuses count as failure, like FAIL, and the stored
            // failure log becomes the message.
            if (Objects.equals(progressStatus, ProgressStatusEnum.FAIL.getCode()) || Objects.equals(progressStatus, ProgressStatusEnum.TERMING.getCode()) || Objects.equals(progressStatus, ProgressStatusEnum.TERMINATION.getCode())) {
                // 合并失败，获取错误信息
                String failureLog = mergeProgress.getString("failedlog");
                msgs.add(failureLog);
                return false;
            }
            // 合并还在进行中，检查是否超时
            long currentTime = new Date().getTime();
            // The time is checked only after a status read, so with the 10 s wait the real wait
            // can go past the limit by up to one sleep plus one read.
            if (currentTime - startTime >= timeoutMillis) {
                // 超时，标记为失败
                msgs.add(String.format(ResManager.loadKDString("智能合并超过%s分钟，标记为失败。", "MergeAllInOneMsServiceImpl_12", MS_MODULE), timeoutMinutes));
                return false;
            }
            try {
                // 等待10秒后继续查询状态
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // An interrupt stops the polling and reports failure with a message, without
                // waiting any longer.
                logger.error("Interrupted Exception", e);
                msgs.add(ResManager.loadKDString("查询状态中断异常。", "MergeAllInOneMsServiceImpl_13", MS_MODULE));
                return false;
            }
        }
        // isSuccess is set to true only just before the break, so this always returns true.
        return isSuccess;
    }

    /**
     * 校验参数是否为空
     */
    private String validateParamsIsEmpty(String modelNumber, String entityNumber, String scenarioNumber, String yearNumber, String periodNumber) {
        // The checks run in a fixed order and return only the first failure; isEmpty treats null
        // and "" as empty, but a text of only spaces passes.
        if (StringUtils.isEmpty(modelNumber)) {
            return ResManager.loadKDString("体系参数不能为空。", "MergeAllInOneMsServiceImpl_1", MS_MODULE);
        }
        if (StringUtils.isEmpty(entityNumber)) {
            return ResManager.loadKDString("组织参数不能为空。", "MergeAllInOneMsServiceImpl_2", MS_MODULE);
        }
        if (StringUtils.isEmpty(scenarioNumber)) {
            return ResManager.loadKDString("情景参数不能为空。", "MergeAllInOneMsServiceImpl_3", MS_MODULE);
        }
        if (StringUtils.isEmpty(yearNumber)) {
            return ResManager.loadKDString("财年参数不能为空。", "MergeAllInOneMsServiceImpl_4", MS_MODULE);
        }
        if (StringUtils.isEmpty(periodNumber)) {
            return ResManager.loadKDString("期间参数不能为空。", "MergeAllInOneMsServiceImpl_5", MS_MODULE);
        }
        // null means all five parameters are present.
        return null;
    }

    /**
     * 校验参数是否存在
     */
    private String validateParamsIsExist(String modelNumber, String entityNumber, String scenarioNumber, String yearNumber, String periodNumber) {
        // Model id 0 marks an unknown model; the member lookups below are then skipped.
        Long modelId = MemberReader.findModelIdByNum(modelNumber);
        if (modelId == 0L) {
            return ResManager.loadKDString("体系不存在。", "MergeAllInOneMsServiceImpl_6", MS_MODULE);
        }
        IDNumberTreeNode org = MemberReader.findEntityMemberByNum(modelNumber, entityNumber);
        // A member that is not found is recognised by identity with the shared NotFoundTreeNode
        // sentinel.
        if (org == IDNumberTreeNode.NotFoundTreeNode) {
            return ResManager.loadKDString("组织成员不存在。", "MergeAllInOneMsServiceImpl_7", MS_MODULE);
        }
        IDNumberTreeNode scenario = MemberReader.findScenaMemberByNum(modelNumber, scenarioNumber);
        if (scenario == IDNumberTreeNode.NotFoundTreeNode) {
            return ResManager.loadKDString("情景成员不存在。", "MergeAllInOneMsServiceImpl_8", MS_MODULE);
        }
        IDNumberTreeNode fyMember = MemberReader.findFyMemberByNum(modelNumber, yearNumber);
        if (fyMember == IDNumberTreeNode.NotFoundTreeNode) {
            return ResManager.loadKDString("财年成员不存在。", "MergeAllInOneMsServiceImpl_9", MS_MODULE);
        }
        IDNumberTreeNode periodMember = MemberReader.findPeriodMemberByNum(modelNumber, periodNumber);
        if (periodMember == IDNumberTreeNode.NotFoundTreeNode) {
            return ResManager.loadKDString("期间成员不存在。", "MergeAllInOneMsServiceImpl_10", MS_MODULE);
        }
        return null;
    }

    /**
     * 检查操作权限
     */
    private String checkOperationPermission(long modelId, long userId) {
        try {
            // A denied permission arrives as a KDBizException, and its message becomes the error
            // result; other exception types are not caught here.
            OperatorHelper.checkPermission(modelId, "bcm_mergecontrol", "13X5UC=DY6XF", userId);
            return null;
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }

    /**
     * 检查组织写入权限
     */
    private boolean checkOrgWritePermission(long modelId, Set<Long> orgSet, Set<String> msgs) {
        // p2 is the set of organisation texts without write permission; the %s below prints it
        // with the set's toString, in square brackets.
        Pair<Set<Long>, Set<String>> orgSetPair = OperatorHelper.dealNoPermOrg(modelId, orgSet);
        if (!CollectionUtils.isEmpty(orgSetPair.p2)) {
            msgs.add(String.format(ResManager.loadKDString("没有组织%s数据的写入权限，无法执行合并。", "MergeAllInOneMsServiceImpl_11", MS_MODULE), orgSetPair.p2));
        }
        // The result depends only on whether orgSet is still non-empty after dealNoPermOrg, not on
        // whether p2 was empty.
        return !orgSet.isEmpty();
    }

    /**
     * 检查组织有效性
     */
    private void checkOrgEffectiveness(long modelId, long scenarioId, long yearId, long periodId, Set<Long> orgSet, Set<String> msgs) {
        Pair<Set<Long>, String> result = OperatorHelper.getEffectiveEntityWithMsg(modelId, scenarioId, yearId, periodId, orgSet);
        // The set is refilled in place so that the caller's orgSet reference, later used for the
        // period check, holds only the effective organisations.
        orgSet.clear();
        orgSet.addAll(result.p1);
        if (result.p2 != null) {
            msgs.add(result.p2);
        }
    }

    /**
     * 检查期间打开状态
     */
    private boolean checkPeriodOpenStatus(long modelId, long scenarioId, long yearId, long periodId, Set<Long> orgSet, Set<String> msgs) {
        // A non-null tip means the period does not allow the merge; the tip becomes the message.
        String periodTip = OperatorHelper.checkPeriodStatusWithMsg(modelId, scenarioId, yearId, periodId, orgSet);
        if (periodTip != null) {
            msgs.add(periodTip);
            return false;
        }
        return true;
    }

    /**
     * 获取合并条件
     */
    private MergeCondition getMergeCondition(Map<String, Object> configMap) {
        MergeCondition condition = new MergeCondition();

        // mergeScope defaults to true, which maps to 1; an explicit false maps to 2.
        condition.setMergeScope(getBoolean(configMap.get("mergeScope"), true)
                ? 1
                : 2);

        // 以下条件：2 执行，1 不执行
        condition.setMergeCondition(getBoolean(configMap.get("isForceExecute"), false)
                ? 2
                : 1);

        // Each is* flag defaults to false, which maps to 1; for example {"isConvert":"true"} sets
        // ecRuleCondition to 2 and leaves the others at 1.
        condition.setPcRuleCondition(getBoolean(configMap.get("isCalculate"), false)
                ? 2
                : 1);

        condition.setEcRuleCondition(getBoolean(configMap.get("isConvert"), false)
                ? 2
                : 1);

        condition.setInterCheckCondition(getBoolean(configMap.get("isCheck"), false)
                ? 2
                : 1);

        condition.setInvElimCondition(getBoolean(configMap.get("isInvElim"), false)
                ? 2
                : 1);

        condition.setCommonPaperElimCondition(getBoolean(configMap.get("isCommonElim"), false)
                ? 2
                : 1);

        condition.setIntrElimCondition(getBoolean(configMap.get("isInterElim"), false)
                ? 2
                : 1);

        return condition;
    }

    /**
     * 获取布尔值
     */
    private boolean getBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // The value goes through toString, so both true and "TRUE" give true, while "yes", "1" or
        // 1 give false.
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * 构建结果
     */
    private String buildResult(boolean success, Set<String> msgs) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("success", success);
        // The messages key is left out when msgs is null or empty, so callers may get only
        // "success".
        if (msgs != null && !msgs.isEmpty()) {
            resultMap.put("messages", msgs);
        }
        return JSON.toJSONString(resultMap);
    }

    /**
     * 构建错误结果
     */
    private String buildErrorResult(String errorMsg) {
        // Unlike buildResult, this always includes a one-entry messages set.
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("success", false);
        Set<String> msgs = new HashSet<>(1);
        msgs.add(errorMsg);
        resultMap.put("messages", msgs);
        return JSON.toJSONString(resultMap);
    }
}
