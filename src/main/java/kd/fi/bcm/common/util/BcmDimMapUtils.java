/*
 * Reads the dimension-mapping source rows to get the values of one field.
 */
package kd.fi.bcm.common.util;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The dimension-mapping source data (bcm_dimmapdata): rows of a company code and a source location
 * mapping a source member of a dimension onto a target member.
 */
public class BcmDimMapUtils {

    /** The distinct values of a field over the source rows. */
    public static List<String> distinctDatas(String field) {
        // Queries every row with no filter, drops null values and keeps the first occurrence of
        // each value, so the list follows query order. The field name must be a field of
        // bcm_dimmapdata.
        return QueryServiceHelper.query("bcm_dimmapdata", field, null).stream().map(row -> row.getString(field))
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
