/*
 * Constants shared by the analysis services: result error codes, data-type and field-kind labels,
 * necessity values, and the dimension numbers an extends model includes by default.
 */
package kd.fi.bcm.service.analysis;

import java.util.Arrays;
import java.util.List;

import kd.fi.bcm.common.enums.DimTypesEnum;

/**
 * description: 报表轻分析服务类常量
 */
public class AnalysisConstant {

    /**
     * The check helpers set 1001 for bad parameters and dealException sets 1002 for caught
     * exceptions.
     */
    public final static int ERROR_CODE_SUCCESS = 0;
    public final static int ERROR_CODE_CHECK_PARAM = 1001;
    public final static int ERROR_CODE_EXCEPTION = 1002;

    public final static String DIMENSION_MODEL_ID = "1";
    public final static String DIMENSION_MODEL_NUMBER = "DIMENSION_MODEL_NUMBER";
    public final static String DATATYPE_STRING = "STRING";
    public final static String DATATYPE_NUMBER = "NUMBER";
    public final static String DATATYPE_DATETIME = "DATETIME";
    public final static String DATATYPE_ENUM = "ENUM";

    public final static String EXTEND_FIELD_TYPE_DIMENSION = "DIMENSION";
    public final static String EXTEND_FIELD_TYPE_EXTEND = "EXTEND";
    public final static String EXTEND_FIELD_TYPE_EXTEND_ENUM = "EXTEND_ENUM";
    public final static String NECESSITY_INDISPENSABLE = "Indispensable";
    public final static String NECESSITY_ROOT_REPRESENTED = "RootRepresented";

    /**
     * Holds seven dimension type numbers in a fixed order. Arrays.asList gives a fixed-size list,
     * so adding or removing entries throws, although set can still replace one.
     */
    public final static List<String> EXTEND_MODEL_DEFAULT_DIMS = Arrays.asList(
            DimTypesEnum.ENTITY.getNumber(),
            DimTypesEnum.SCENARIO.getNumber(),
            DimTypesEnum.YEAR.getNumber(),
            DimTypesEnum.PERIOD.getNumber(),
            DimTypesEnum.CURRENCY.getNumber(),
            DimTypesEnum.PROCESS.getNumber(),
            DimTypesEnum.AUDITTRIAL.getNumber()
    );

}
