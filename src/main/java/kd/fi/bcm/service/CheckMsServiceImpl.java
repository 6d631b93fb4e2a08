/*
 * Deserializes a CheckParam from the string, runs CheckServiceHelper.check, and returns the
 * serialized CheckResult.
 */
package kd.fi.bcm.service;

import kd.fi.bcm.business.check.CheckParam;
import kd.fi.bcm.business.check.CheckResult;
import kd.fi.bcm.business.check.helper.CheckServiceHelper;
import kd.fi.bcm.common.util.ObjectSerialUtil;

public class CheckMsServiceImpl implements CheckMsService{

	@Override
	public String check(String param) {
		// A null param skips the check and returns this fail result; any exception becomes
		// CheckResult.ex instead.
		CheckResult rst = CheckResult.fail("fail");
		if (param != null) {
			try {
				CheckParam checkParam = (CheckParam) ObjectSerialUtil.deSerializedBytes(param);
				rst = CheckServiceHelper.check(checkParam);
			} catch (Exception e) {
				rst = CheckResult.ex(e);
			}
		}
		return ObjectSerialUtil.toByteSerialized(rst);
	}

}
