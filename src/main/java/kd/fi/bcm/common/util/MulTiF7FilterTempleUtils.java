/*
 * Prepares the show parameters for the multi-select member picker of one dimension of a model.
 */
package kd.fi.bcm.common.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.fi.bcm.common.cache.MemberReader;

public class MulTiF7FilterTempleUtils {

    /**
     * The multi-select member picker (bcm_mulmemberf7) of the model's dimension; the filter the page
     * keeps for the dimension (page cache key "mulTiF7Filter_" + dimension number) is handed on.
     */
    public static FormShowParameter createMulTiF7ShowParameter(IPageCache pageCache, Long modelId, String dimNumber,
            String dimName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bcm_mulmemberf7");
        parameter.setCustomParam("model", modelId);
        // The picker gets the dimension id, looked up through MemberReader from the model and
        // number, as well as the number and name as given.
        parameter.setCustomParam("dimension", MemberReader.getDimensionIdByNum(modelId, dimNumber));
        parameter.setCustomParam("dimNumber", dimNumber);
        parameter.setCustomParam("dimName", dimName);
        // This is null when the page has cached no filter for the dimension; the parameter is set
        // either way.
        parameter.setCustomParam("filter", pageCache.get("mulTiF7Filter_" + dimNumber));
        return parameter;
    }
}
