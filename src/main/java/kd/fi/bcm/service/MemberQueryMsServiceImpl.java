/*
 * Exposes member queries and the user's remembered selection as service calls that take or return
 * JSON. Both member queries first pass their payload through valid, which parses it into a
 * QueryMemberDTO, switches the current user when one is given, checks model permission and
 * required fields, and throws KDBizException on any failure; only then is
 * QueryDimensionServiceHelper called. queryUserMemory reads a saved CM user selection record
 * instead and fills a UserMemoryDTO with the model, the consolidation scheme and the scenario,
 * year, entity, currency and period members it names, then serialises that DTO.
 */
package kd.fi.bcm.service;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.business.dimension.api.MemberTreeNode;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.dimension.helper.QueryDimensionServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.model.UserMemoryDTO;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.formplugin.util.UserSelectUtil;

import org.apache.commons.lang3.StringUtils;

public class MemberQueryMsServiceImpl extends AbstractMsService implements MemberQueryMsService {

    /**
     * Shared by every call, for admin info messages and parse-failure errors.
     */
    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(MemberQueryMsServiceImpl.class);

    @Override
    public String queryMemberTree(String paramJson) {
        QueryMemberDTO param = valid(paramJson);

        // A null or empty tree gives null rather than "{}", so callers get no JSON at all; a
        // serialisation failure is rethrown unchecked.
        Map<Long, MemberTreeNode> result = QueryDimensionServiceHelper.queryMemberTree(param);
        if (result != null && !result.isEmpty()) {
            try {
                return JSONUtils.toString(result);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @Override
    public Set<Long> queryMembers(String paramJson) {
        QueryMemberDTO param = valid(paramJson);

        // The model id comes from the payload's model number, after valid has already checked
        // permission on that number.
        long modelId = MemberReader.findModelIdByNum(param.getModelNum());
        // 如果是模型级管理员，不做权限控制
        if (MemberPermHelper.isModelAdmin(modelId)) {
            // This null is returned before any member query runs, and it differs from an empty
            // set; every other user gets the result of queryMembers.
            log.info("model admin return null.");
            return null;
        }
        return QueryDimensionServiceHelper.queryMembers(param);
    }

    private QueryMemberDTO valid(String paramJson) {
        QueryMemberDTO param;
        try {
            // Any parse error, not just malformed JSON, is logged and rethrown as KDBizException
            // with the full throwable text in the message.
            param = JSONUtils.cast(paramJson, QueryMemberDTO.class);
        } catch (Exception ex) {
            log.error("parse object fail." + ThrowableHelper.toString(ex));
            throw new KDBizException("parse object fail." + ThrowableHelper.toString(ex));
        }

        // The user switch comes before validModelPerm, so the model permission check is made after
        // it; without a userId the current user is left unchanged.
        if (param.getUserId() != null) {
            resetCurrentUser(param.getUserId());
        }

        // Permission is checked before the fields, so a request that fails both reports the
        // permission message.
        Optional<String> msg = validModelPerm(param.getModelNum());
        if (msg.isPresent()) {
            throw new KDBizException(msg.get());
        }

        msg = validParam(param);
        if (msg.isPresent()) {
            throw new KDBizException(msg.get());
        }
        return param;
    }

    /**
     * Returns the first missing-field message. The "Entity" test is case-sensitive, so dimNum
     * "Entity" with schemeNum "" fails with "schemeNum is required.", while "entity" passes
     * without a scheme.
     */
    private Optional<String> validParam(QueryMemberDTO param) {
        if (StringUtils.isEmpty(param.getDimNum())) {
            return Optional.of("dimNum is required.");
        }

        if ("Entity".equals(param.getDimNum()) && StringUtils.isEmpty(param.getSchemeNum())) {
            return Optional.of("schemeNum is required.");
        }
        return Optional.empty();
    }

    @Override
    public String queryUserMemory(long modelId) {

        UserMemoryDTO userMemoryDTO = new UserMemoryDTO();
        // With a usable modelId the selection saved for that model is read; otherwise the general
        // CM selection is read, and both paths use the same field list.
        DynamicObject userSelect = IDUtils.isNotNull(modelId)
                ? UserSelectUtil.getUserSelectById(IDUtils.toString(modelId),
                "issummury,id,model,model.id,isadjustlisttype,application,entity,year,period,scenario,currency,modifier,modifydate,onlymodel,formid,version,cslscheme,dmmodel", ApplicationTypeEnum.CM)
                : UserSelectUtil.getUserSelectDynamicObject(
                "issummury,id,model,model.id,isadjustlisttype,application,entity,year,period,scenario,currency,modifier,modifydate,onlymodel,formid,version,cslscheme,dmmodel", ApplicationTypeEnum.CM);
        // If no selection exists for the given model, the general selection is tried instead, so
        // the model returned can differ from the one asked for.
        if (userSelect == null)
            userSelect = UserSelectUtil.getUserSelectDynamicObject(
                    "issummury,id,model,model.id,isadjustlisttype,application,entity,year,period,scenario,currency,modifier,modifydate,onlymodel,formid,version,cslscheme,dmmodel", ApplicationTypeEnum.CM);
        if (userSelect != null) {
            // modelId is overwritten with the selection's model, and every later lookup uses this
            // value rather than the argument.
            modelId = userSelect.getLong("model.id");

            DynamicObject modelDyn = QueryServiceHelper.queryOne("bcm_model", "id,number,name,shownumber", new QFilter("id", "=", modelId).toArray());
            if (null != modelDyn) {
                userMemoryDTO.setModelId(modelDyn.getLong("id"));
                userMemoryDTO.setModelNum(modelDyn.getString("number"));
                userMemoryDTO.setModelShowNum(modelDyn.getString("shownumber"));
                userMemoryDTO.setModelName(modelDyn.getString("name"));
            }

            // Each member is copied only when found; a missing member leaves its DTO fields unset
            // instead of failing the call.
            IDNumberTreeNode sceneMember = MemberReader.findScenaMemberById(modelId, userSelect.getLong("scenario"));
            if (sceneMember != IDNumberTreeNode.NotFoundTreeNode) {
                userMemoryDTO.setSceneId(sceneMember.getId());
                userMemoryDTO.setSceneNum(sceneMember.getNumber());
                userMemoryDTO.setSceneName(sceneMember.getName());
            }

            IDNumberTreeNode yearMember = MemberReader.findFyMemberById(modelId, userSelect.getLong("year"));
            if (yearMember != IDNumberTreeNode.NotFoundTreeNode) {
                userMemoryDTO.setYearId(yearMember.getId());
                userMemoryDTO.setYearNum(yearMember.getNumber());
                userMemoryDTO.setYearName(yearMember.getName());
            }

            IDNumberTreeNode orgMember = MemberReader.findEntityMemberById(modelId, userSelect.getLong("entity"));
            if (orgMember != IDNumberTreeNode.NotFoundTreeNode) {
                userMemoryDTO.setOrgId(orgMember.getId());
                userMemoryDTO.setOrgNum(orgMember.getNumber());
                userMemoryDTO.setOrgName(orgMember.getName());
            }

            // Unlike the other members, currency is looked up by model number, which is derived
            // here from the model id.
            IDNumberTreeNode currencyMember = MemberReader.findCurrencyMemberById(MemberReader.findModelNumberById(modelId), userSelect.getLong("currency"));
            if (currencyMember != IDNumberTreeNode.NotFoundTreeNode) {
                userMemoryDTO.setCurrencyId(currencyMember.getId());
                userMemoryDTO.setCurrencyNum(currencyMember.getNumber());
                userMemoryDTO.setCurrencyName(currencyMember.getName());
            }

            IDNumberTreeNode periodMember = MemberReader.findPeriodMemberById(modelId, userSelect.getLong("period"));
            if (periodMember != IDNumberTreeNode.NotFoundTreeNode) {
                userMemoryDTO.setPeriodId(periodMember.getId());
                userMemoryDTO.setPeriodNum(periodMember.getNumber());
                userMemoryDTO.setPeriodName(periodMember.getName());
            }

            long cslschemeId = userSelect.getLong("cslscheme");
            // A zero or negative id is treated as no scheme, and the query is skipped.
            if (cslschemeId > 0) {
                DynamicObject cslschemeDyn = QueryServiceHelper.queryOne("bcm_cslscheme", "id,name, number", new QFilter("id", "=", cslschemeId).toArray());
                if (cslschemeDyn != null) {
                    userMemoryDTO.setCslschemeId(cslschemeDyn.getLong("id"));
                    userMemoryDTO.setCslschemeName(cslschemeDyn.getString("name"));
                    userMemoryDTO.setCslschemeNum(cslschemeDyn.getString("number"));
                }
            }
        }

        // When no selection is found at all, an empty DTO is still serialised and returned.
        try {
            return JSONUtils.toString(userMemoryDTO);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
