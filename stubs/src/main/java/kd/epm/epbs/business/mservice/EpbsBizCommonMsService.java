// Stand-in for the other application's module: the common business service it calls in this application.
package kd.epm.epbs.business.mservice;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.epm.epbs.business.mservice.bean.CleanDataContext;
import kd.epm.epbs.business.openapi.DimQueryParamApi;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.util.EpbsOperationResult;

public interface EpbsBizCommonMsService {

    Set<Long> queryModelPerm(EpbsContext context);

    Map<String, Object> queryModelInfo(EpbsContext context);

    EpbsOperationResult<List<Map<String, Object>>> queryDims(DimQueryParamApi context);

    EpbsOperationResult<Map<String, Object>> findMemberByNumber(Long modelId, Long busModelId, String dimNum, String number);

    void submitDITask(Map<String, Object> params);

    EpbsOperationResult<String> publishDIMessage(String mqMap);

    EpbsOperationResult<Map<Long, Map<String, Object>>> getAllDimenNumberByModel(Long modelId, Long busModelId);

    EpbsOperationResult<Map<String, Map<String, Object>>> getAllDimenExByExModel(Long modelId, Long busModelId);

    EpbsOperationResult<Map<String, Object>> getExtModelInfoById(Long extModelId);

    EpbsOperationResult<Map<Long, Map<String, Object>>> findMembersById(Long modelId, Long busModelId, String dimNum,
            boolean isMember, Collection<Long> memberIds);

    <T> EpbsOperationResult<T> getMemberInfoByRange(String dimNumber, Long memberId, String memberNumber, String modelId,
            Long busModelId, int range, boolean isMember, boolean needNumber, Map<String, Object> otherParams);

    EpbsOperationResult<FormShowParameter> createMulTiF7ShowParameter(String pageId, Long modelId, String dimNumber,
            String dimName);

    EpbsOperationResult<Map<String, String>> clearModelData(CleanDataContext context);

    EpbsOperationResult<Map<String, Set<String>>> getNumOrDataExtMembers(Long modelId, Long busModelId);

    EpbsOperationResult<Map<String, Map<String, Object>>> getDimFieldMap(Long modelId, Set<String> selectFields);
}
