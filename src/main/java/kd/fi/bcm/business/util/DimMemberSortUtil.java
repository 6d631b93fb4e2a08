/*
 * Keeps the stored member order of a dimension in bcm_memberorder matching its cached member tree.
 * The tree is flattened to a pre-order list of numbers and compared with the stored numbers read
 * in dseq order. Only when the two differ are the dimension's rows deleted and written again,
 * numbered from 1.
 */
package kd.fi.bcm.business.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimEntityNumEnum;

public class DimMemberSortUtil {

    private static final String MEMBER_ORDER = "bcm_memberorder";

    /**
     * Brings the dimension's rows of bcm_memberorder (number, dseq) in line with its member tree,
     * walked from the roots down in dseq order, when the members changed since the last refresh.
     */
    public static void compareTimeOfChangeAndRefresh(long modelId, Set<Long> memberIds, Long dimensionId) {
        // When no dimensionId is given or the entity lookup yields null, the call ends before any
        // read or write.
        String memberEntity = dimensionId == null ? null
                : DimEntityNumEnum.getEntieyNumByNumber(MemberReader.getDimensionNumById(dimensionId));
        if (memberEntity == null) {
            return;
        }
        List<String> numbers = new ArrayList<>();
        // Roots are the cached nodes without a parent, taken in that map's iteration order.
        MemberReader.getAllNodeFromCache(memberEntity, modelId).values().stream().filter(node -> node.getParent() == null)
                .forEach(root -> walk(root, numbers));
        // The same filter drives both the read and the delete, limiting them to this model and
        // member entity.
        QFilter[] filters = new QFilter("model", "=", modelId).and("membertype", "=", memberEntity).toArray();
        List<String> stored = QueryServiceHelper.query(MEMBER_ORDER, "number", filters, "dseq").stream()
                .map(row -> row.getString("number")).collect(Collectors.toList());
        // List equality checks both number and position, so a move, an addition or a removal each
        // causes a full rewrite.
        if (stored.equals(numbers)) {
            return;
        }
        DeleteServiceHelper.delete(MEMBER_ORDER, filters);
        DynamicObject[] rows = new DynamicObject[numbers.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = BusinessDataServiceHelper.newDynamicObject(MEMBER_ORDER);
            rows[i].set("model", modelId);
            rows[i].set("membertype", memberEntity);
            rows[i].set("number", numbers.get(i));
            // Example: a root R with children A then B is walked R, A, B and stored with dseq 1,
            // 2, 3.
            rows[i].set("dseq", i + 1);
        }
        SaveServiceHelper.save(rows);
    }

    private static void walk(IDNumberTreeNode node, List<String> numbers) {
        numbers.add(node.getNumber());
        node.getChildren().forEach(child -> walk(child, numbers));
    }
}
