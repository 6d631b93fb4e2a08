// Stand-in for the other application's module (epbs): turns a stored preset-parameter text into its value.
package kd.epm.epbs.business.paramsetting.util;

import com.alibaba.fastjson.JSON;

import kd.epm.epbs.business.paramsetting.enums.PsDataTypeEnum;

public class ParamSettingUtils {

    public static Object convertParams2Object(PsDataTypeEnum dataType, String params) {
        return dataType == PsDataTypeEnum.JSON ? JSON.parseObject(params) : params;
    }
}
