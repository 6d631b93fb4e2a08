/*
 * Assembles a FormShowParameter for the bcm_datatrace_virtual form and attaches it to the calling
 * page. It passes the caller's dimension-to-member map unchanged.
 */
package kd.fi.bcm.formplugin.ai.vector.utils;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Builds the parameters that open the data-trace form of one cell: the model and the member of
 * each dimension.
 */
public class DataTraceBulider {

    public static FormShowParameter buildShowParameter(String modelNumber, Map<String, Object> dimMap, String parentPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bcm_datatrace_virtual");
        parameter.setParentPageId(parentPageId);
        // The model id is looked up from the number, so the trace form receives the model both as
        // an id and as a number.
        parameter.setCustomParam("model", MemberReader.findModelIdByNum(modelNumber));
        parameter.setCustomParam("modelnumber", modelNumber);
        parameter.setCustomParam("dimMap", dimMap);
        return parameter;
    }
}
