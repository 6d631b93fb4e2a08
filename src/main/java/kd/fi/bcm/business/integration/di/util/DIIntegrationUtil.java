/*
 * Reads integration-scheme permissions and business-model field types. One method compares a
 * model's schemes with the user's grants; the other sorts a business model's extension fields into
 * numeric and date groups by data type.
 */
package kd.fi.bcm.business.integration.di.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.extdata.model.ExtFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.DataTypeEnum;

public class DIIntegrationUtil {

    /** The model's schemes not granted to the user (perm_grant item "bcm_isscheme", target the scheme); none for an administrator. */
    public static List<Long> getCurrentUserNoPermDIScheme(Long modelId, long userId) {
        // Collects the targets of the user's grants in this model for the scheme permission item;
        // duplicates collapse in the set.
        Set<Long> granted = QueryServiceHelper.query("perm_grant", "target", new QFilter("user", "=", userId)
                .and("model", "=", modelId).and("item", "=", "bcm_isscheme").toArray())
                .stream().map(g -> g.getLong("target")).collect(Collectors.toSet());
        boolean admin = PermissionServiceImpl.getInstance(modelId).isAdmin();
        // For an administrator the filter rejects every id, giving an empty list. Otherwise every
        // scheme missing from the grant set is returned, in query order.
        return QueryServiceHelper.query("bcm_isscheme", "id", new QFilter("model", "=", modelId).toArray()).stream()
                .map(s -> s.getLong("id")).filter(id -> !admin && !granted.contains(id)).collect(Collectors.toList());
    }

    /**
     * Data types whose fields hold numbers. A field whose type is neither one of these nor the
     * date type lands in neither set.
     */
    private static final List<String> NUMERIC = Arrays.asList(DataTypeEnum.DEFAULT.getOIndex(),
            DataTypeEnum.CURRENCY.getOIndex(), DataTypeEnum.UNCURRENCY.getOIndex(), DataTypeEnum.PROPORTION.getOIndex());

    /** The numbers of the business model's numeric fields (p1) and of its date fields (p2). */
    public static Pair<Set<String>, Set<String>> getIsNumericalValue(Long busModelId, Long modelId) {
        // LinkedHashSet keeps the fields in entry order, and a field number repeated across
        // entries is kept once.
        Pair<Set<String>, Set<String>> fields = new Pair<>(new LinkedHashSet<>(), new LinkedHashSet<>());
        for (ExtFieldEntry entry : new ExtendsModel(busModelId).getExtFieldEntry()) {
            String dataType = entry.getExtField().getDataType();
            if (NUMERIC.contains(dataType)) {
                fields.p1.add(entry.getExtField().getNumber());
            } else if (DataTypeEnum.DATETP.getOIndex().equals(dataType)) {
                fields.p2.add(entry.getExtField().getNumber());
            }
        }
        return fields;
    }
}
