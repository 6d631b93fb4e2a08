// Stand-in for the other application's module (epbs): the model service it calls.
package kd.epm.epbs.mservice;

import java.util.List;

import kd.epm.epbs.business.model.dimension.EpmBizModel;
import kd.epm.epbs.business.model.dimension.EpmBusinessDomain;

public interface IEpmModelService {

    List<EpmBusinessDomain> getBusinessDomainList(long modelId);

    List<EpmBizModel> getBizModelList(long modelId);
}
