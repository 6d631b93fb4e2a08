package kd.fi.bcm.common.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Lookups of models, dimensions and dimension members. A model has a number (the cube number), a
 * show number and an id; members are looked up within one model and a miss gives
 * IDNumberTreeNode.NotFoundTreeNode.
 */
public class MemberReader {

    public static Long findModelIdByNum(String number) {
        DynamicObject model = findModel("number", number);
        return model == null ? 0L : model.getLong("id");
    }

    public static Long findModelIdByShowNum(String showNumber) {
        DynamicObject model = findModel("shownumber", showNumber);
        return model == null ? 0L : model.getLong("id");
    }

    public static String findModelSNumberById(Long modelId) {
        DynamicObject model = findModel("id", modelId);
        return model == null ? null : model.getString("shownumber");
    }

    public static String findModelNumberById(Long modelId) {
        DynamicObject model = findModel("id", modelId);
        return model == null ? null : model.getString("number");
    }

    public static String findModelNumberByShowNum(String showNumber) {
        DynamicObject model = findModel("shownumber", showNumber);
        return model == null ? null : model.getString("number");
    }

    public static Long getDimensionIdByNum(Long modelId, String dimNumber) {
        DynamicObject dimension = QueryServiceHelper.queryOne("bcm_dimension", "id",
                new QFilter[] {new QFilter("model", "=", modelId), new QFilter("number", "=", dimNumber)});
        return dimension == null ? null : dimension.getLong("id");
    }

    public static IDNumberTreeNode findEntityMemberByNum(String modelNumber, String number) {
        return findMember("bcm_entitymembertree", "model.number", modelNumber, "number", number);
    }

    public static IDNumberTreeNode findEntityMemberById(String modelNumber, Long id) {
        return findMember("bcm_entitymembertree", "model.number", modelNumber, "id", id);
    }

    public static IDNumberTreeNode findEntityMemberById(Long modelId, Long id) {
        return findMemberById(modelId, "bcm_entitymembertree", id);
    }

    public static IDNumberTreeNode findScenaMemberByNum(String modelNumber, String number) {
        return findMember("bcm_scenemembertree", "model.number", modelNumber, "number", number);
    }

    public static IDNumberTreeNode findFyMemberByNum(String modelNumber, String number) {
        return findMember("bcm_fymembertree", "model.number", modelNumber, "number", number);
    }

    public static IDNumberTreeNode findPeriodMemberByNum(String modelNumber, String number) {
        return findMember("bcm_periodmembertree", "model.number", modelNumber, "number", number);
    }

    public static IDNumberTreeNode findCurrencyMemberByNum(String modelNumber, String number) {
        return findMember("bcm_currencymembertree", "model.number", modelNumber, "number", number);
    }

    public static IDNumberTreeNode findMemberById(Long modelId, String memberEntity, Long memberId) {
        return findMember(memberEntity, "model", modelId, "id", memberId);
    }

    private static DynamicObject findModel(String field, Object value) {
        return QueryServiceHelper.queryOne("bcm_model", "id,number,shownumber",
                new QFilter[] {new QFilter(field, "=", value)});
    }

    private static IDNumberTreeNode findMember(String memberEntity, String modelField, Object model, String field,
            Object value) {
        DynamicObject member = BusinessDataServiceHelper.loadSingle(memberEntity, "id,number",
                new QFilter[] {new QFilter(modelField, "=", model), new QFilter(field, "=", value)});
        return member == null ? IDNumberTreeNode.NotFoundTreeNode : new IDNumberTreeNode(member);
    }
}
