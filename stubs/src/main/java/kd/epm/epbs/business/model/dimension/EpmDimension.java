// Stand-in for the other application's module (epbs): a dimension with its views.
package kd.epm.epbs.business.model.dimension;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.epm.epbs.common.enums.model.DimTypeEnum;

public class EpmDimension extends EpmObject {

    private final DimTypeEnum type;
    private long modelId;
    private int dseq;
    private ILocaleString description;
    private List<EpmView> views;

    public EpmDimension(long id, String number, ILocaleString name, DimTypeEnum type) {
        super(id, number, name);
        this.type = type;
    }

    public DimTypeEnum getType() {
        return type;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    public ILocaleString getDescription() {
        return description;
    }

    public void setDescription(ILocaleString description) {
        this.description = description;
    }

    public List<EpmView> getViews() {
        return views;
    }

    public void setViews(List<EpmView> views) {
        this.views = views;
    }
}
