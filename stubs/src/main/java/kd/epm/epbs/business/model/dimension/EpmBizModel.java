// Stand-in for the other application's module (epbs): a business model with its dimensions.
package kd.epm.epbs.business.model.dimension;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class EpmBizModel extends EpmObject {

    private final long modelId;
    private long businessDomainId;
    private String type;
    private ILocaleString description;
    private List<BizModelDim> dims;
    private Integer dseq;

    public EpmBizModel(long id, String number, ILocaleString name, long modelId) {
        super(id, number, name);
        this.modelId = modelId;
    }

    public long getModelId() {
        return modelId;
    }

    public long getBusinessDomainId() {
        return businessDomainId;
    }

    public void setBusinessDomainId(long businessDomainId) {
        this.businessDomainId = businessDomainId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ILocaleString getDescription() {
        return description;
    }

    public void setDescription(ILocaleString description) {
        this.description = description;
    }

    public List<BizModelDim> getDims() {
        return dims;
    }

    public void setDims(List<BizModelDim> dims) {
        this.dims = dims;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    public static class BizModelDim {

        private long dimensionId;
        private String dimNumber;
        private ILocaleString dimName;
        private boolean metric;
        private List<Long> views;
        private String createType;

        public long getDimensionId() {
            return dimensionId;
        }

        public void setDimensionId(long dimensionId) {
            this.dimensionId = dimensionId;
        }

        public String getDimNumber() {
            return dimNumber;
        }

        public void setDimNumber(String dimNumber) {
            this.dimNumber = dimNumber;
        }

        public ILocaleString getDimName() {
            return dimName;
        }

        public void setDimName(ILocaleString dimName) {
            this.dimName = dimName;
        }

        public boolean isMetric() {
            return metric;
        }

        public void setMetric(boolean metric) {
            this.metric = metric;
        }

        public List<Long> getViews() {
            return views;
        }

        public void setViews(List<Long> views) {
            this.views = views;
        }

        public String getCreateType() {
            return createType;
        }

        public void setCreateType(String createType) {
            this.createType = createType;
        }
    }
}
