/*
 * Checks an integration-scheme build request, adds resolved ids and routing keys to the same input
 * map, and then runs the target task by reflection. build accepts only a Map. buildParam first
 * checks the required keys and tests the location and company code against lists loaded once for
 * the class. It then adds type, modelID, catalogID, uid, method and instance to the map.
 * invokeMethod reads the last two keys, so it has to run after addMethodParams, and the enriched
 * map is passed on to the invoked method.
 */
package kd.fi.bcm.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.bcm.business.util.HWModelParamUtil;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.BcmDimMapUtils;

public class BuildIntegrationSchemeMsServiceImpl implements BuildIntegrationSchemeMsService {
	
	private WatchLogger log = BcmLogFactory.getWatchLogInstance(this.getClass());
	
	//传入体系编码
	private static final String MODEL_SHOW_NUMBER = "modelShowNumber";
	
	//传入源位置
	private static final String LOCATION_NAME = "locationName";
	
	//传入的公司编码
	private static final String COMPANY_CODE = "companyCode";
	
	//传入财年
	private static final String YEAR_NUMBER = "yearNum";
	
	//传入期间
	private static final String PERIOD_NUMBER = "periodNum";
	
	/**
	 * Filled once by the static initializer when the class is loaded; validateParam checks
	 * incoming location names and company codes against these lists.
	 */
	private static List<String> locationList;
	
	private static List<String> companyCodeList;
	
	static {
		companyCodeList = BcmDimMapUtils.distinctDatas("companycode");
		locationList = BcmDimMapUtils.distinctDatas("locationname");
	}
	
	@Override
	public void build(Object param) {
		
        // Any argument that is not a Map, null included, is rejected with a localized error.
        if(param instanceof Map) {
        	
        	Map<String, Object> input = (Map)param;
        	
        	buildParam(input);
        	
        	invokeMethod(input);
        	
        }else {
        	throw new KDBizException(ResManager.loadKDString("参数不合法，无法解析。"
        			, "BuildIntegrationSchemeMsServiceImpl_8", "fi-bcm-mservice", new Object[0]));
        }
	}
	
    private void invokeMethod(Map<String, Object> input) {

        try {
            // The class and method names come from the map. The class needs a no-argument
            // constructor and a declared method that takes one Map, otherwise reflection throws
            // and the error is rethrown below.
            Class<?> clazz = Class.forName(input.get("instance").toString());

            Object instance = clazz.newInstance();

            Method method = clazz.getDeclaredMethod(input.get("method").toString(), Map.class);

            method.invoke(instance, input);
        } catch (Exception e) {
            log.error(e);
            // An exception thrown inside the invoked method reaches here wrapped in
            // InvocationTargetException, so the cause's message is used to surface the task's own
            // error text.
            throw new KDBizException(e instanceof InvocationTargetException ? e.getCause().getMessage() : e.getMessage());
        }

    }
	
	private void buildParam(Map<String, Object> input) {
		
		validateParam(input);
		
		addMethodParams(input);
		
	}
	
	private void addMethodParams(Map<String, Object> input) {
		
		// validateParam has already rejected a null modelShowNumber, so toString does not hit null
		// here.
		String modelShowNumber = input.get(MODEL_SHOW_NUMBER).toString();
		
		Long modelID = getModelIDByModelShowNumber(modelShowNumber);
		
		String modelType = HWModelParamUtil.getModelType(modelID);
		
		// A null model type means the model parameter is not configured; checkHWModelParam then
		// runs further checks for the model.
		if(modelType == null ) {
			
			throw new KDBizException(ResManager.loadKDString("获取“体系类型”参数失败，请在“参数管理-华为参数设置”中配置相关参数信息后重试。"
        			, "BuildIntegrationSchemeMsServiceImpl_7", "fi-bcm-mservice", new Object[0]));
        }
		
		HWModelParamUtil.checkHWModelParam(modelID);
		
        input.put("type", modelType);
        
        input.put("modelID", modelID);
        
        Long catalogID;
        
        // The scheme catalog numbered "root" in this model supplies catalogID; a missing row or a
        // missing id aborts the build.
        DynamicObject rootCatalog 
        = QueryServiceHelper.queryOne("bcm_schemecatalog", "id"
    		, new QFilter("model.id", QCP.equals, modelID)
    		.and("number", QCP.equals, "root").toArray());
        
    	if(rootCatalog==null || rootCatalog.get("id")==null){
    		throw new KDBizException(ResManager.loadKDString("请维护体系下的方案组"
        			, "BuildIntegrationSchemeMsServiceImpl_9", "fi-bcm-mservice", new Object[0]));
		}
    	
    	catalogID = rootCatalog.getLong("id");

        input.put("catalogID", catalogID);
		
        // uid records the user making the current call.
        input.put("uid", UserServiceHelper.getCurrentUserId());
        
		// Fixed routing: invokeMethod will create SchemeAutoTask and call its mapping(Map) method
		// with this map.
		input.put("method", "mapping");
		
		input.put("instance", "kd.fi.bcm.business.integrationnew.bcmdimmap.SchemeAutoTask");
	}

	private Long getModelIDByModelShowNumber(String modelShowNumber) {
    	DynamicObject model 
    		= QueryServiceHelper.queryOne("bcm_model", "id"
    			, new QFilter("showNumber", QCP.equals, modelShowNumber).toArray());
    	if(model == null) {
    		throw new KDBizException(String.format(ResManager.loadKDString("不存在编码为“%s”的体系。"
    				, "BuildIntegrationSchemeMsServiceImpl_10", "fi-bcm-mservice", new Object[0]), modelShowNumber));
    	}
        return model.getLong("id");
	}

	/**
	 * Checks run in a fixed order: model, location and company code must be present, then location
	 * and company code must be in the preloaded lists, then year and period must be present. The
	 * first failure throws, so a request missing several keys reports only the first one.
	 */
	private void validateParam(Map<String, Object> input) {
	    	
	   	Object modelShowNumber = input.get(MODEL_SHOW_NUMBER);
	   	
	   	Object locationName = input.get(LOCATION_NAME);
	   	
	   	Object companyCode = input.get(COMPANY_CODE);
	   	
	   	Object yearNum = input.get(YEAR_NUMBER);
	   	
	   	Object periodNum = input.get(PERIOD_NUMBER);
	   	
	   	if(modelShowNumber == null) {
	   		throw new KDBizException(ResManager.loadKDString("请传入体系编码"
	   				, "BuildIntegrationSchemeMsServiceImpl_0", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(locationName == null) {
	   		throw new KDBizException(ResManager.loadKDString("请传入源位置", "BuildIntegrationSchemeMsServiceImpl_1", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(companyCode == null) {
	   		throw new KDBizException(ResManager.loadKDString("请传入公司编码", "BuildIntegrationSchemeMsServiceImpl_2", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(!locationList.contains(locationName.toString())) {
	   		throw new KDBizException(ResManager.loadKDString("传入的源位置并未维护", "BuildIntegrationSchemeMsServiceImpl_3", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(!companyCodeList.contains(companyCode.toString())) {
	   		throw new KDBizException(ResManager.loadKDString("传入的公司编码并未维护。", "BuildIntegrationSchemeMsServiceImpl_4", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(yearNum == null) {
	   		throw new KDBizException(ResManager.loadKDString("请传入财年编码", "BuildIntegrationSchemeMsServiceImpl_5", "fi-bcm-mservice", new Object[0]));
		}
	   	
	   	if(periodNum == null) {
	   		throw new KDBizException(ResManager.loadKDString("请传入期间编码", "BuildIntegrationSchemeMsServiceImpl_6", "fi-bcm-mservice", new Object[0]));
		}
	}

}
