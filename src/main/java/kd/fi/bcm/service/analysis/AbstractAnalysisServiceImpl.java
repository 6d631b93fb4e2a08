/*
 * Validation and support helpers shared by analysis service implementations, all reporting
 * failures through a caller-supplied BaseResultDto. Each check method writes an error code and a
 * localized message into that result and returns false, so a caller can stop at the first failed
 * check and then serialize the same result with getJSONData. dealException fills the result the
 * same way for thrown exceptions. getDataType and id2Number read model metadata: the first reads
 * stored extension-field rows, the second reads an in-memory ExtendsModel.
 */
package kd.fi.bcm.service.analysis;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bcm.business.extdata.model.DimFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.business.serviceHelper.ModelPermHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DataTypeEnum;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.service.analysis.dto.BaseResultDto;

import org.apache.commons.lang3.tuple.Triple;

/**
 * description: 报表轻分析接口底层公共方法类
 */
public abstract class AbstractAnalysisServiceImpl {

    private static final Log log = LogFactory.getLog(AbstractAnalysisServiceImpl.class);

    /**
     * The empty check runs before the existence check, so a blank id never reaches
     * ApplicationTypeEnum.exists; either failure overwrites any earlier message.
     */
    protected boolean checkAppId(String appNumber, BaseResultDto resultDto) {
        if (StringUtils.isEmpty(appNumber)) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            resultDto.setErrorMsg(ResManager.loadKDString("应用id参数不能为空。", "AbstractAnalysisServiceImpl_1", "fi-bcm-mservice", new Object[0]));
            return false;
        }
        if (!ApplicationTypeEnum.exists(appNumber)) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            resultDto.setErrorMsg(ResManager.loadKDString("不存在指定id的应用。", "AbstractAnalysisServiceImpl_2", "fi-bcm-mservice", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Checks stop at the first failure: zero counts as a missing id, then the id must exist in
     * bcm_model, then the current user needs model permission.
     */
    protected boolean checkModelId(long modelId, BaseResultDto resultDto) {
        if (modelId == 0) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            resultDto.setErrorMsg(ResManager.loadKDString("体系id参数不能为空。", "AbstractAnalysisServiceImpl_3", "fi-bcm-mservice", new Object[0]));
            return false;
        }
        if (!QueryServiceHelper.exists("bcm_model", modelId)) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            resultDto.setErrorMsg(ResManager.loadKDString("不存在指定id的体系。", "AbstractAnalysisServiceImpl_4", "fi-bcm-mservice", new Object[0]));
            return false;
        }
        if (!ModelPermHelper.hasModelPerm(modelId)) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            resultDto.setErrorMsg(ResManager.loadKDString("指定id的体系无权限。", "AbstractAnalysisServiceImpl_5", "epm-eb-mservice", new Object[0]));
            return false;
        }
        return true;
    }


    /**
     * Unlike the other checks, this one appends its message after a newline when the result
     * already holds one, so an earlier failure's text is kept; for example page=0, size=10 fails,
     * while page=1, size=1 passes.
     */
    protected boolean checkPage(int page, int size, BaseResultDto resultDto) {
        if (page <= 0 || size <= 0) {
            resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_CHECK_PARAM);
            String errmsg = ResManager.loadKDString("分页参数不正确。", "AbstractAnalysisServiceImpl_6", "fi-bcm-mservice", new Object[0]);
            if (StringUtils.isEmpty(resultDto.getErrorMsg())) {
                resultDto.setErrorMsg(errmsg);
            } else {
                resultDto.setErrorMsg(resultDto.getErrorMsg() + "\n" + errmsg);
            }
            return false;
        }
        return true;
    }


    /**
     * The log call passes the exception through ThrowableHelper with 30, and the result gets code
     * 1002 with the exception message inserted into the localized template.
     */
    protected void dealException(Exception ex, BaseResultDto resultDto) {
        log.error("AnalysisServiceImpl-error:", ThrowableHelper.generatekernelMessageInfo(ex, 30));
        resultDto.setErrorCode(AnalysisConstant.ERROR_CODE_EXCEPTION);
        resultDto.setErrorMsg(String.format(ResManager.loadKDString("轻分析服务接口错误：%1$s。", "AbstractAnalysisServiceImpl_7", "fi-bcm-mservice", new Object[0]), ex.getMessage()));
    }

    protected String getJSONData(BaseResultDto resultDto) {
        return SerializationUtils.toJsonString(resultDto);
    }

    /**
     * Looks up the extension field by model and id. Only an enum-typed field is followed through
     * its enumitem id to the enum item's own datatype. A missing field, a non-enum field or a
     * missing enum item all fall back to the TXT index.
     */
    protected String getDataType(long modelId, long extFieldId) {
        List<QFilter> qFilters = new ArrayList<>(1);
        qFilters.add(new QFilter("model_id", "=", modelId));
        qFilters.add(new QFilter("id", "=", extFieldId));
        DynamicObject extMember = QueryServiceHelper.queryOne("bcm_structofextend", "datatype,enumitem", qFilters.toArray(new QFilter[0]));
        if (extMember != null && DataTypeEnum.ENUMTP.getOIndex().equals(extMember.getString("datatype"))) {
            //获取枚举类型的字段数据类型
            List<QFilter> qEnumFilters = new ArrayList<>(1);
            qEnumFilters.add(new QFilter("model_id", "=", modelId));
            qEnumFilters.add(new QFilter("id", "=", extMember.getLong("enumitem")));
            DynamicObject enumItem = QueryServiceHelper.queryOne("bcm_enumitem", "datatype", qEnumFilters.toArray(new QFilter[0]));
            if (enumItem != null) {
                return enumItem.getString("datatype");
            }
        }
        return DataTypeEnum.TXT.getOIndex();
    }


    /**
     * Returns (flag, number, field key) for a number. Dimension entries are searched first, so a
     * dimension wins over an extension field with the same number. Dimensions give true and the
     * lower-cased number, and extension fields give false and their mapped name.
     */
    protected Triple<Boolean,String,String> id2Number(ExtendsModel extendsModel, String number){
        for(DimFieldEntry dim : extendsModel.getDimFieldEntry()){
            if(dim.getDimension()!=null && dim.getDimension().getNumber().equals(number)){
                return Triple.of(true,dim.getDimension().getNumber(),dim.getDimension().getNumber().toLowerCase());
            }
        }
        for(ExtFieldEntry ext: extendsModel.getExtFieldEntry()){
            if(ext.getExtField()!=null && ext.getExtField().getNumber().equals(number)){
                return Triple.of(false,ext.getExtField().getNumber(),ext.getExtField().getMapped());
            }
        }
        // An unmatched non-empty number is treated like a dimension, e.g. "Entity" gives (true,
        // "Entity", "entity"); an empty number gives null.
        return StringUtils.isEmpty(number)?null:Triple.of(true,number,number.toLowerCase());
    }

}
