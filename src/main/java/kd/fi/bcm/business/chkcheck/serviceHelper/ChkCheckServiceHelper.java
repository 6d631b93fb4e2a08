package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.util.Map;

import kd.fi.bcm.business.formula.calculate.ctx.ICalContext;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;

public class ChkCheckServiceHelper {

    public static Map<Pair<Long, Long>, CheckResultenum> check(ICalContext ctx, boolean isBatch) {
        throw new UnsupportedOperationException("TODO issue 12");
    }
}
