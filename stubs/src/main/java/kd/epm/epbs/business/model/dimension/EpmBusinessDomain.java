// Stand-in for the other application's module (epbs): a business domain of a model.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.ILocaleString;

public class EpmBusinessDomain extends EpmObject {

    private final long modelId;
    private Integer dseq;

    public EpmBusinessDomain(long id, String number, ILocaleString name, long modelId) {
        super(id, number, name);
        this.modelId = modelId;
    }

    public long getModelId() {
        return modelId;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }
}
