/*
 * Declares member F7 calls on a parameter map, for single or multiple opening, filter text and
 * member ids, plus a name lookup from an untyped value.
 */
package kd.fi.bcm.service.member;

import java.util.List;
import java.util.Map;

public interface MemberF7Service {

    Map<String, Object> openSingleF7(Map<String, Object> params);

    Map<String, Object> openMultiF7(Map<String, Object> params);

    String getDimensionFilterText(Map<String, Object> params);

    List<Long> getDimensionFilterMembers(Map<String, Object> params);

    String getMemberName(Object name);
}
