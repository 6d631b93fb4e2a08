/*
 * Serves consolidation-model metadata to an external business-service caller: model permissions,
 * dimension lists, business-model field layouts, member lookups by id, number or range, and
 * hand-offs for data clearing and integration. Most methods wrap their answer in
 * EpbsOperationResult, starting from a failed or empty result and setting success only once
 * validation passes. queryDims either lists a model's dimensions from bcm_dimension or, when a
 * business model number is given, delegates to addBizModelField. That method builds on
 * getAllDimenExByExModel, which merges the fixed dimensions from addFixDim with the business
 * model's dimension and extension fields, typing extension fields through getExtTypeBySourceType.
 * The only shared state is the static logger and the fixed-dimension list.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.di.spi.IDISpiService;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsServiceImpl;
import kd.epm.epbs.business.mservice.bean.CleanDataContext;
import kd.epm.epbs.business.openapi.DimQueryParamApi;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.enums.BizModelErDataTypeEnum;
import kd.epm.epbs.common.enums.model.MDDimTypeEnum;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.business.extdata.model.DimFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.business.integration.di.service.DIBcmSpiServiceImpl;
import kd.fi.bcm.business.integration.di.util.DIIntegrationUtil;
import kd.fi.bcm.business.integration.model.DataCleanResult;
import kd.fi.bcm.business.integrationnew.cleardata.IntegrationClear;
import kd.fi.bcm.business.integrationnew.cleardata.IntegrationClearFactory;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;
import kd.fi.bcm.business.permission.cache.VersionParam;
import kd.fi.bcm.business.serviceHelper.ModelPermHelper;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DataTypeEnum;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.enums.DimEntityNumEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.mq.MQCommonPublisher;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.MulTiF7FilterTempleUtils;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.fel.common.StringUtils;

/**
 * @Description 元数据相关实现
 */
public class EpbsBizMsServiceImpl extends EpbsBizCommonMsServiceImpl implements EpbsBizCommonMsService {

	private static final Log LOG = LogFactory.getLog(EpbsBizMsServiceImpl.class);

	/**
	 * Numbers of the seven dimensions that addFixDim adds to every business-model field map, each
	 * marked required and unique; addFixDim looks each one up by number within the given model.
	 */
	private static final String[] fixDims = {"Entity", "Scenario", "Year", "Period", "Currency", "Process",
			"AuditTrail"};

	/**
	 * Returns null rather than an empty set when the context carries no data. Otherwise the data
	 * must be a map holding userId as a Long and entityNum and permItemId as Strings. The
	 * application type is derived from the form metadata app id of entityNum, and the role-based
	 * model ids for the bcm_model entity are returned.
	 */
	@Override
	public Set<Long> queryModelPerm(EpbsContext context) {
		if (null == context.getData()) {
			return null;
		}
		Map<String, Object> params = (Map<String, Object>) context.getData();
		Long userId = (Long) params.get("userId");
		String entityNum = (String) params.get("entityNum");
		String permItemId = (String) params.get("permItemId");
		ApplicationTypeEnum application = ApplicationTypeEnum
				.getEnumByNumber(FormMetadataCache.getFormAppId(entityNum));
		Set<Long> modelIds = BcmFunPermissionHelper.getRoleModel(userId, "bcm_model", application,
				entityNum, permItemId);
		return modelIds;
	}

	/**
	 * The context data is turned to text and parsed as JSON, and a null parse gives an empty map.
	 * Otherwise modelShowNumber is resolved to the internal model number, which is returned under
	 * cube together with that model's map from dimension short number to number.
	 */
	@Override
	public Map<String, Object> queryModelInfo(EpbsContext context) {
		Map<String, String> param = JSON.parseObject(String.valueOf(context.getData()), Map.class);
		Map<String, Object> result = new HashMap<>();
		if (param == null) {
			return result;
		}
		String modelShowNumber = param.get("modelShowNumber");
		String modelNumber = MemberReader.findModelNumberByShowNum(modelShowNumber);
		result.put("dimShortNum2Num", MemberReader.getDimensionShortNumber2NumberMap(modelNumber));
		result.put("cube", modelNumber);
		return result;
	}

	/**
	 * Validates in a fixed order and stops at the first failure, leaving success false with an
	 * empty list and a localized message. The checks are: report type present, report type equal
	 * to the CM or RPT index, model show number present, model found (id 0 means no match), and
	 * current user holding model permission. Only after all of them does it branch to
	 * business-model fields or the plain dimension list.
	 */
	public EpbsOperationResult<List<Map<String, Object>>> queryDims(DimQueryParamApi context) {
		EpbsOperationResult<List<Map<String, Object>>> result = new EpbsOperationResult<>(false, "",
				new ArrayList<>(0));
		if (StringUtils.isEmpty(context.getReportType())) {
			result.setMsg(ResManager.loadKDString("报表类型不能为空。", "EpbsBizMsServiceImpl_1", "fi-bcm-mservice",
					new Object[0]));
			return result;
		}
		if (!ApplicationTypeEnum.CM.getOIndex().equals(context.getReportType())
				&& !ApplicationTypeEnum.RPT.getOIndex().equals(context.getReportType())) {
			result.setMsg(ResManager.loadKDString("报表类型不正确。", "EpbsBizMsServiceImpl_2", "fi-bcm-mservice",
					new Object[0]));
			return result;
		}
		if (StringUtils.isEmpty(context.getModelShowNumber())) {
			result.setMsg(ResManager.loadKDString("体系编码不能为空。", "EpbsBizMsServiceImpl_3", "fi-bcm-mservice",
					new Object[0]));
			return result;
		}
		long modelId = MemberReader.findModelIdByShowNum(context.getModelShowNumber());
		if (modelId == 0L) {
			result.setMsg(ResManager.loadKDString("体系编码不存在。", "EpbsBizMsServiceImpl_4", "fi-bcm-mservice",
					new Object[0]));
			return result;
		}
		if (!ModelPermHelper.hasModelPerm(modelId)) {
			result.setMsg(ResManager.loadKDString("用户无当前体系使用权限。", "EpbsBizMsServiceImpl_5", "fi-bcm-mservice",
					new Object[0]));
			return result;
		}

		// With a business model number the plain dimension list is skipped entirely, and
		// addBizModelField decides success itself.
		if(!StringUtils.isEmpty(context.getBizModelNumber())) {
			addBizModelField(result,modelId,context.getBizModelNumber());
			return result;
		}

		QFilter modelFilter = new QFilter("model.id", "=", modelId);
		QFilter reportTypeFilter = new QFilter("model.reporttype", "=", context.getReportType());
		// Loads the model's dimensions, also filtered by the model's report type, ordered by dseq
		// so the returned list keeps display sequence.
		DynamicObject[] data = BusinessDataServiceHelper.load("bcm_dimension",
				"id,membermodel,number,name,shortnumber,model", new QFilter[] {modelFilter, reportTypeFilter},
				"dseq");
		if (data != null) {
			List<Map<String, Object>> dimensions = new ArrayList<>(data.length);
			for (final DynamicObject dynamicObject : data) {
				Map<String, Object> resMap = new HashMap<>();
				resMap.put("id", dynamicObject.getLong("id"));
				resMap.put("membermodel", dynamicObject.getString("membermodel"));
				resMap.put("number", dynamicObject.getString("number"));
				resMap.put("name", dynamicObject.getString("name"));
				resMap.put("shortnumber", dynamicObject.getString("shortnumber"));
				dimensions.add(resMap);
			}
			result.setData(dimensions);
		}
		// Success is set even when load returns null, in which case the data stays the empty list
		// created at the start.
		result.setSuccess(true);
		return result;
	}

	/**
	 * Resolves the business model by number within the model; if none exists, the message is set
	 * and success stays false. Otherwise each entry of the merged field map becomes one list item:
	 * the map key is copied into number, and the mdDimType enum is replaced by its type value so
	 * the item carries a plain value. For example, the Entity fixed dimension yields an item whose
	 * number is Entity and whose mdDimType is the NORMAL type value.
	 */
	protected void addBizModelField(EpbsOperationResult<List<Map<String, Object>>> result, long modelId, String bizModelNumber) {
		QFilter modelQf = new QFilter("model", "=", modelId);
		QFilter numberQf = new QFilter("number", "=", bizModelNumber);
		DynamicObject extendsmodel = QueryServiceHelper.queryOne("bcm_extendsmodel", "id", new QFilter[] {modelQf, numberQf});
		if (extendsmodel == null) {
			result.setMsg(ResManager.loadKDString("业务模型编码不存在。", "EpbsBizMsServiceImpl_6", "fi-bcm-mservice",
					new Object[0]));
			return;
		}
		long busModelId = extendsmodel.getLong("id");
		EpbsOperationResult<Map<String, Map<String, Object>>> allDimenEx = getAllDimenExByExModel(modelId, busModelId);
		Map<String, Map<String, Object>> data = allDimenEx.getData();
		// Item order follows the HashMap's iteration order, not any display sequence.
		List<Map<String, Object>> dimensions = new ArrayList<>(data.size() );
		for (Map.Entry<String, Map<String, Object>> entry : data.entrySet()) {
			Map<String, Object> value = entry.getValue();
			value.put("number",entry.getKey());
			value.put("mdDimType",((MDDimTypeEnum) value.get("mdDimType")).getType());
			dimensions.add(value);
		}
		result.setSuccess(true);
		result.setData(dimensions);

	}

	/**
	 * Looks the member up by number in the model's cached dimension tree. A null node, or one
	 * whose number is the not found marker, leaves success false and data an empty map; a hit
	 * returns number and name.
	 */
	public EpbsOperationResult<Map<String, Object>> findMemberByNumber(Long modelId, Long busModelId, String dimNum,
			String starTar) {
		EpbsOperationResult<Map<String, Object>> result = new EpbsOperationResult<>(false, "",
				new HashMap<>(16));
		String modelNumber = MemberReader.findModelNumberById(modelId);
		IDNumberTreeNode memberNode = MemberReader.findMemberByNumber(modelNumber, dimNum, starTar);
		if (memberNode != null && !"not found".equals(memberNode.getNumber())) {
			Map<String, Object> membMap = new HashMap<>(16);
			membMap.put("number", memberNode.getNumber());
			membMap.put("name", memberNode.getName());
			result.setSuccess(true);
			result.setData(membMap);
			return result;
		}
		return result;
	}

	/**
	 * Forwards the parameters unchanged to submitDITask of EtlTaskMsService in the epm/epdm app
	 * through a dispatched service call; nothing is returned.
	 */
	public void submitDITask(Map<String, Object> params) {
		DispatchServiceHelper.invokeBizService("epm", "epdm", "EtlTaskMsService", "submitDITask",
				new Object[] { params });
	}

	/**
	 * The serialized payload is published as it arrived; the deserialized copy serves only to log
	 * its content as JSON. The returned result is default-constructed.
	 */
	public EpbsOperationResult<String> publishDIMessage(String mqMap) {
		Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) ObjectSerialUtil.deSerializedBytes(mqMap);
		MQCommonPublisher.publishDIDataIntegrationBatEpdm(mqMap);
		LOG.info("CM publishDIMessage result: cm mic:" + JSONObject.toJSONString(map));
		return new EpbsOperationResult<String>();
	}

	/**
	 * Delegates to a new DIBcmSpiServiceImpl and wraps its map, keyed by long id, in a default
	 * result without setting success explicitly.
	 */
	public EpbsOperationResult<Map<Long, Map<String, Object>>> getAllDimenNumberByModel(Long modelId,
			Long busmodelId) {
		EpbsOperationResult epbsOperationResult = new EpbsOperationResult<>();
		IDISpiService diSpiService = new DIBcmSpiServiceImpl();
		Map<Long, Map<String, Object>> allDimen = diSpiService.getAllDimenNumberByModel(modelId, busmodelId);
		epbsOperationResult.setData(allDimen);
		return epbsOperationResult;
	}

	/**
	 * Builds one attribute map per field, keyed by dimension or field number, in three passes. The
	 * fixed dimensions come first, then the business model's dimension fields as EXDEND strings,
	 * then its extension fields as MEASURE with a derived data type and the mapped field. Because
	 * all passes write into one HashMap, a later pass overwrites an earlier entry that has the
	 * same number.
	 */
	public EpbsOperationResult<Map<String, Map<String, Object>>> getAllDimenExByExModel(Long modelId,
			Long busModelId) {
		EpbsOperationResult epbsOperationResult = new EpbsOperationResult<>();
		Map<String, Map<String, Object>> res = new HashMap<>(16);
		// 追加固定维度
		addFixDim(modelId,res);
		// ExtendsModel is built from the business-model id and supplies both the dimension-field
		// and extension-field lists.
		ExtendsModel extendsModel = new ExtendsModel(busModelId);
		List<DimFieldEntry> dimFieldEntry = extendsModel.getDimFieldEntry();
		for (DimFieldEntry dim : dimFieldEntry) {
			Map<String, Object> attrMap = new HashMap<>(16);
			attrMap.put("mdDimType", MDDimTypeEnum.EXDEND);
			attrMap.put("dataType", BizModelErDataTypeEnum.STRING);
			attrMap.put("mustInput", dim.getIsNecessary());
			attrMap.put("isUnique", dim.getUniqueCheck());
			attrMap.put("shortnumber", dim.getDimension().getShortNumber());
			attrMap.put("membermodel", dim.getDimension().getNumber());
			attrMap.put("name", dim.getDimension().getName());
			attrMap.put("id", dim.getId());
			res.put(dim.getDimension().getNumber(), attrMap);
		}

		List<ExtFieldEntry> extFieldEntry = extendsModel.getExtFieldEntry();
		for (ExtFieldEntry ext : extFieldEntry) {
			Map<String, Object> attrMap = new HashMap<>(16);
			attrMap.put("mdDimType", MDDimTypeEnum.MEASURE);
			attrMap.put("dataType", getExtTypeBySourceType(ext.getExtField().getDataType(),modelId,ext.getExtField().getEnumItemId()));
			attrMap.put("mustInput", ext.getIsNecessary());
			attrMap.put("isUnique", ext.getUniqueCheck());
			attrMap.put("shortnumber", ext.getExtField().getNumber());
			attrMap.put("membermodel", ext.getExtField().getNumber());
			attrMap.put("name", ext.getExtField().getName());
			attrMap.put("id", ext.getId());
			attrMap.put("mapfield", ext.getExtField().getMapped());
			res.put(ext.getExtField().getNumber(), attrMap);
		}

		epbsOperationResult.setData(res);
		return epbsOperationResult;
	}

	/**
	 * Maps a source data-type index to the business-model type. Text gives STRING, currency gives
	 * CURRENCY, default and non-currency give NUMBER, proportion gives RATIO and date gives
	 * DATETIME. An enumeration is resolved through its enum item, and anything else, including
	 * null, gives STRING.
	 */
	protected BizModelErDataTypeEnum getExtTypeBySourceType(String dataType,Long modelId,long enumItemId) {
		if(DataTypeEnum.TXT.getOIndex().equals(dataType)) {
			return  BizModelErDataTypeEnum.STRING;
		}
		if(DataTypeEnum.CURRENCY.getOIndex().equals(dataType)) {
			return BizModelErDataTypeEnum.CURRENCY;
		}
		if(DataTypeEnum.DEFAULT.getOIndex().equals(dataType) || DataTypeEnum.UNCURRENCY.getOIndex().equals(dataType)) {
			return BizModelErDataTypeEnum.NUMBER;
		}
		if(DataTypeEnum.PROPORTION.getOIndex().equals(dataType)) {
			return BizModelErDataTypeEnum.RATIO;
		}
		if(DataTypeEnum.DATETP.getOIndex().equals(dataType)) {
			return BizModelErDataTypeEnum.DATETIME;
		}
		if(DataTypeEnum.ENUMTP.getOIndex().equals(dataType)) {
         // An enumeration takes the data type of its underlying enum item rather than a fixed
         // type.
         return getExtEnumTypeBySourceType(enumItemId);
		}
		return BizModelErDataTypeEnum.STRING;
	}
	/**
	 * Reads the enum item's own datatype and maps it through getExtTypeBySourceType. A missing
	 * item, or one whose type is again an enumeration, yields STRING, which also stops the
	 * recursion. For example, an enum item of currency type makes the field CURRENCY.
	 */
	protected BizModelErDataTypeEnum getExtEnumTypeBySourceType(Long enumItemId) {
		QFilter idQf = new QFilter("id", "=", enumItemId);
		DynamicObject enumItem = QueryServiceHelper.queryOne("bcm_enumitem", "datatype", idQf.toArray());
		if(enumItem!=null){
			String dataType = enumItem.getString("datatype");
			if(!DataTypeEnum.ENUMTP.getOIndex().equals(dataType)) {
				return getExtTypeBySourceType(dataType,0L,0L);
			}
		}
		return BizModelErDataTypeEnum.STRING;
	}



	/**
	 * Adds each fixed dimension as a required, unique NORMAL string field keyed by its number.
	 * Short number, name and id come from the model's dimension row, found through the cached
	 * number-to-id lookup.
	 */
	protected void addFixDim(Long modelId, Map<String, Map<String, Object>> res) {
		for(String dim: fixDims){
			Map<String, Object> attrMap = new HashMap<>(16);
			attrMap.put("mdDimType", MDDimTypeEnum.NORMAL);
			attrMap.put("dataType", BizModelErDataTypeEnum.STRING);
			attrMap.put("mustInput", true);
			attrMap.put("isUnique", true);
			Long dimensionId = MemberReader.getDimensionIdByNum(modelId, dim);
			DynamicObject dimension = MemberReader.getDimensionDynById(dimensionId);
			attrMap.put("shortnumber", dimension.getString("shortnumber"));
			attrMap.put("membermodel", dim);
			attrMap.put("name", dimension.getString("name"));
			attrMap.put("id", dimension.getLong("id"));
			res.put(dim, attrMap);
		}



	}

	/**
	 * Reads the number and name of a business model by id into a two-entry map and reports
	 * success.
	 */
	public EpbsOperationResult<Map<String, Object>> getExtModelInfoById(Long extModelId) {
		QFilter idQf = new QFilter("id", "=", extModelId);
		DynamicObject extendsmodel = QueryServiceHelper.queryOne("bcm_extendsmodel", "number,name", new QFilter[] {idQf});
		Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
		resultMap.put("number",extendsmodel.getString("number"));
		resultMap.put("name",extendsmodel.getString("name"));
		return new EpbsOperationResult<>(true, null, resultMap);
	}

	/**
	 * Returns a map from requested id to number and name. With no ids, no model or no dimension
	 * number it returns early with success false; when the cache holds no nodes it succeeds with
	 * an empty map. For members the cache entity comes from the dimension; otherwise
	 * bcm_definedpropertyvalue nodes are used and each hit also carries its property number as
	 * propNum.
	 */
	public EpbsOperationResult<Map<Long, Map<String,Object>>> findMembersById(Long modelId, Long busModelId, String dimNum, boolean isMember, Collection<Long> memberIds) {
		// Sized to the requested count. This same map instance goes into the result, so entries
		// added later appear in the returned data.
		Map<Long,  Map<String,Object>> membersById = new HashMap<>(memberIds == null ? 0 : memberIds.size());
		EpbsOperationResult<Map<Long,  Map<String,Object>>> result = new EpbsOperationResult<>(false, "",
				membersById);
		if(memberIds == null || memberIds.isEmpty() || modelId == null || dimNum == null){
			return result;
		}
		String modelNumber = MemberReader.findModelNumberById(modelId);
		String entityKey = isMember ? MemberReader
				.getEntityNumberByDim(modelNumber, dimNum) : "bcm_definedpropertyvalue";
		Map<Long, IDNumberTreeNode> nodesById = MemberReader.getAllNodeFromCache(entityKey, modelId);
		if(nodesById == null || nodesById.isEmpty()){
			result.setSuccess(true);
			return result;
		}
		for(Long memberId : memberIds){
			IDNumberTreeNode memberNode = nodesById.get(memberId);
			// Ids missing from the cache or mapped to the NotFoundTreeNode marker are skipped, so
			// the result may hold fewer entries than were requested.
			if(IDNumberTreeNode.NotFoundTreeNode == memberNode || memberNode == null){
				continue;
			}
			Map<String, Object> membMap = new HashMap<>(16);
			membMap.put("number", memberNode.getNumber());
			membMap.put("name", memberNode.getName());
			if(!isMember){
				membMap.put("propNum", memberNode.getProperty("property.number"));
			}
			membersById.put(memberId, membMap);
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Returns the members in a range around one member, as numbers when needNumber is set and as
	 * ids otherwise. T is whatever the chosen helper returns, and the single return always reports
	 * success true. For InternalCompany members with a complete version context, the adjustment
	 * helper answers instead of the general member query. Lookups that are not members go to the
	 * defined-property range helpers.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	public <T> EpbsOperationResult<T> getMemberInfoByRange(String dimNumber,Long memberId,
            String memberNumber, String modelId, Long busModelId, int range, boolean isMember,boolean needNumber,Map<String,Object> otherParams) {
		String entityKey = DimEntityNumEnum.getEntieyNumByNumber(dimNumber);
		Object resultData=null;
        if(isMember) {
        	boolean isIC = "InternalCompany".equals(dimNumber);
        	VersionParam versionParam = null;
        	// A VersionParam is built only when otherParams holds modelId, sceneId, yearId and
        	// periodId. parentId is passed as well but is not required to be present, and each
        	// value goes through LongUtil.toLong.
        	if(otherParams!=null && otherParams.containsKey("modelId") && otherParams.containsKey("sceneId")
        			&& otherParams.containsKey("yearId") && otherParams.containsKey("periodId")) {
        		versionParam = new VersionParam(LongUtil.toLong(otherParams.get("modelId")),
        				LongUtil.toLong(otherParams.get("sceneId")), LongUtil.toLong(otherParams.get("yearId")),
        				LongUtil.toLong(otherParams.get("periodId")), LongUtil.toLong(otherParams.get("parentId")));
        	}
            if (needNumber){
				if (!isIC || versionParam == null) {
					resultData = QueryMemberDetailsHelper.queryMemberNumbersByRange(entityKey, memberId, memberNumber, range, String.valueOf(modelId), DetailTypeEnum.MEMBERPERM);
				} else {
					// The int range is converted to a RangeEnum for the adjustment helper; the
					// same conversion is used for the id variant below.
					resultData = AdjustOperationHelper.queryIcMemberNumbersByRange(versionParam, memberNumber, RangeEnum.getRangeByVal(range));
				}
            }else{
            	if(!isIC || versionParam==null) {
            		resultData = QueryMemberDetailsHelper.queryMemberIdsByRange(entityKey, memberId, range, String.valueOf(modelId), DetailTypeEnum.MEMBERPERM);
            	}else {
            		resultData = AdjustOperationHelper.queryIcMemberIdsByRange(versionParam, memberId, RangeEnum.getRangeByVal(range));
            	}
            }
        }else {
        	 if (needNumber){
        		 resultData = QueryMemberDetailsHelper.getMemberIdsByDefinedRange4Number(entityKey, memberId, memberNumber, range,
                         String.valueOf(modelId), null);
             }else{
            	 resultData = QueryMemberDetailsHelper.getMemberIdsByDefinedRange(entityKey, memberId, memberNumber, range,
                         String.valueOf(modelId), null);
             }
        }

        return new EpbsOperationResult(true, "", resultData);
	}

	/**
	 * Succeeds only when page id, model id and dimension number are non-null and the current
	 * session still has a view for that page. The show parameter is then built against that view's
	 * page cache. In every other case success is false and data null.
	 */
	public EpbsOperationResult<FormShowParameter> createMulTiF7ShowParameter(String pageId, Long modelId,
			String dimNumber, String dimName) {
		EpbsOperationResult<FormShowParameter> result = new EpbsOperationResult(false, "", null);
		if(pageId!=null && modelId!=null && dimNumber!=null) {
			IFormView view = SessionManager.getCurrent().getView(pageId);
			if(view!=null) {
				FormShowParameter mulTiF7ShowParameter = MulTiF7FilterTempleUtils.createMulTiF7ShowParameter(view.getPageCache(), modelId,
						dimNumber, dimName);
				result.setSuccess(true);
				result.setData(mulTiF7ShowParameter);
			}
		}
		return result;
	}

	/**
	 * Picks a clearing implementation from the factory by context and runs it. The result always
	 * reports success, with any errors carried in the data map from the clean result.
	 */
	public EpbsOperationResult<Map<String, String>> clearModelData(CleanDataContext context) {
		IntegrationClear integrationClear= IntegrationClearFactory.getInstance(context);
		DataCleanResult cleanResult = integrationClear.execute();
		return new EpbsOperationResult(true, "", cleanResult.getErrorMessage());
	}

	/**
	 * The util returns a pair with numeric members first and date members second, and these are
	 * returned under number and date.
	 */
	public EpbsOperationResult<Map<String, Set<String>>> getNumOrDataExtMembers(Long modelId,Long busModelId) {
		Pair<Set<String>, Set<String>> numberAndDateMembers = DIIntegrationUtil.getIsNumericalValue(busModelId,modelId);
		EpbsOperationResult<Map<String, Set<String>>> result = new EpbsOperationResult<>(true,"", null);
		Map<String, Set<String>> map = new HashMap<>(2);
		map.put("number",numberAndDateMembers.p1);
		map.put("date",numberAndDateMembers.p2);
		result.setData(map);
		return result;
	}

	/**
	 * Queries the model's dimensions for the requested fields and returns, per dimension number, a
	 * map from field to value. number is added to the caller's set, which mutates that set, so
	 * number is both queried and present in each inner map. With a null model id or field set the
	 * result is an empty map, still marked success.
	 */
	public EpbsOperationResult<Map<String, Map<String, Object>>> getDimFieldMap(Long modelId, Set<String> selectFields) {
		Map<String,  Map<String, Object>> result = new HashMap<>(16);
		if(modelId != null && selectFields != null){
			selectFields.add("number");
			QFilter qf = new QFilter("model", "=", modelId);
			DynamicObjectCollection dimensionList = QueryServiceHelper.query("bcm_dimension", String.join(",", selectFields), new QFilter[]{qf});
			for(DynamicObject dynamicObject : dimensionList){
				String number = dynamicObject.getString("number");
				Map<String, Object> dimInfo = new HashMap<>(selectFields.size());
				for(String field : selectFields){
					dimInfo.put(field, dynamicObject.get(field));
				}
				// Rows sharing a dimension number overwrite one another, so the last row read
				// wins.
				result.put(number, dimInfo);
			}
		}
		return new EpbsOperationResult<>(true,"", result);
	}

}
