/*
 * Declares one call that splits a parameter map into a list of maps.
 */
package kd.fi.bcm.service.form;

import java.util.List;
import java.util.Map;

public interface MultiFormService {

    List<Map<String, Object>> splitMultiFormParams(Map<String, Object> params);
}
