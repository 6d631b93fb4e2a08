/*
 * Carries a fixed model id and a load type that stays null until setAdjustLoadType is called.
 */
package kd.fi.bcm.common.adjust;

import kd.fi.bcm.common.dynamicObjectModel.AdjustLoadTypeEnum;

public class AdjustQueryParam {

    private final long modelId;
    private AdjustLoadTypeEnum adjustLoadType;

    public AdjustQueryParam(long modelId) {
        this.modelId = modelId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setAdjustLoadType(AdjustLoadTypeEnum adjustLoadType) {
        this.adjustLoadType = adjustLoadType;
    }
}
