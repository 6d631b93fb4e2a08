/*
 * Turns a request map into the show parameters for a form chosen by its "formId". The data-trace
 * form is built from "modelnumber" and "dimMap", and the report-process form gets the whole map.
 * Any other form id, or a missing one, returns null.
 */
package kd.fi.bcm.service.form;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.fi.bcm.formplugin.ai.vector.utils.DataTraceBulider;
import kd.fi.bcm.formplugin.ai.vector.utils.ReportProcessFormBuilder;

public class OpenFormServiceImpl implements OpenFormService{
	
	/**
	 * 构建打开指定表单的 FormShowParameter 参数
	 *
	 * @param params 统一入参，通过 formId 指定要打开的表单
	 * @return 表单配置信息，不支持的表单返回 null
	 */
	@Override
	public FormShowParameter getFormShowParameter(Map<String, Object> params) {
		String formId = (String) params.get("formId");
		if (formId!= null) {
			if (formId.equals("bcm_datatrace_virtual")){
				String modelNumber= (String) params.get("modelnumber");
				Map<String,Object> dimMap= (Map<String, Object>) params.get("dimMap");
				return DataTraceBulider.buildShowParameter(modelNumber, dimMap, null);
			} else if (formId.equals("bcm_cslreportprocess")) {
				return ReportProcessFormBuilder.buildShowParameter(params);
			}
			// A known formId that matches neither supported form also falls through to null.
			return null;
		}
		return null;
	}
}
