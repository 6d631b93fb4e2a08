/*
 * Copies a caller's parameter map onto a FormShowParameter for the bcm_cslreportprocess form.
 */
package kd.fi.bcm.formplugin.ai.vector.utils;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * Builds the parameters that open the report-process form: every given parameter but the form id
 * goes on as a custom parameter.
 */
public class ReportProcessFormBuilder {

    public static FormShowParameter buildShowParameter(Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bcm_cslreportprocess");
        params.forEach((key, value) -> {
            // A formId entry is dropped, so it never travels as a custom parameter, and the form
            // id stays bcm_cslreportprocess whatever the map holds.
            if (!"formId".equals(key)) {
                parameter.setCustomParam(key, value);
            }
        });
        return parameter;
    }
}
