package kd.fi.bcm.business.integration.di.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.fi.bcm.business.extdata.model.ExtFieldEntry;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.enums.DataTypeEnum;

public class DIIntegrationUtil {

    private static final List<String> NUMERIC = Arrays.asList(DataTypeEnum.DEFAULT.getOIndex(),
            DataTypeEnum.CURRENCY.getOIndex(), DataTypeEnum.UNCURRENCY.getOIndex(), DataTypeEnum.PROPORTION.getOIndex());

    /** The numbers of the business model's numeric fields (p1) and of its date fields (p2). */
    public static Pair<Set<String>, Set<String>> getIsNumericalValue(Long busModelId, Long modelId) {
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
