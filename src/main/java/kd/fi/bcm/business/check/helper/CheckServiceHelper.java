/*
 * Evaluates a CheckParam by querying CubeStore once for the left members and once for the right,
 * summing each side and comparing the two sums.
 */
package kd.fi.bcm.business.check.helper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.CubeStore;
import kd.fi.bcm.business.check.CheckParam;
import kd.fi.bcm.business.check.CheckResult;

/**
 * Stand-in for the check-formula engine: a check compares the sum of the cube values of its left
 * members with the sum of its right members, at its point of view.
 */
public class CheckServiceHelper {

    public static CheckResult check(CheckParam param) {
        BigDecimal left = sum(param, param.getLeft());
        BigDecimal right = sum(param, param.getRight());
        // compareTo ignores scale, so 1.0 and 1.00 count as equal. The message shows both sums
        // joined by " = " or " <> ", for example "15 <> 12".
        int difference = left.compareTo(right);
        return new CheckResult(difference == 0, left + (difference == 0 ? " = " : " <> ") + right);
    }

    private static BigDecimal sum(CheckParam param, Collection<String> members) {
        Map<String, Collection<String>> scope = new HashMap<>();
        param.getPov().forEach((dim, member) -> scope.put(dim, Collections.singleton(member)));
        // Put after the pov entries, so it overrides a pov entry of the same dimension.
        scope.put(param.getDimension(), members);
        return CubeStore.query(param.getModelNumber(), scope).stream()
                .map(cell -> new BigDecimal(String.valueOf(cell.get(CubeStore.VALUE))))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
