// Stand-in for the other application's module: the base class of its common business service.
package kd.epm.epbs.business.mservice;

public class EpbsBizCommonMsServiceImpl {
}
