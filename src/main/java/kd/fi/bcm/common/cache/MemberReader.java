package kd.fi.bcm.common.cache;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * 体系、维度、维度成员读取
 */
public class MemberReader {

    public static String findModelNumberById(Long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "number", new QFilter("id", "=", modelId).toArray());
        return model == null ? null : model.getString("number");
    }

    public static String findModelSNumberById(String modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "shownumber", new QFilter("id", "=", modelId).toArray());
        return model == null ? null : model.getString("shownumber");
    }

    /** 0L when no model has that show number. */
    public static Long findModelIdByShowNum(String showNumber) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "id", new QFilter("shownumber", "=", showNumber).toArray());
        return model == null ? 0L : model.getLong("id");
    }

    public static Long getDimensionIdByNum(Long modelId, String dimNumber) {
        QFilter filter = new QFilter("model", "=", modelId).and("number", "=", dimNumber);
        DynamicObject dimension = QueryServiceHelper.queryOne("bcm_dimension", "id", filter.toArray());
        return dimension == null ? null : dimension.getLong("id");
    }

    public static String getDimensionNumById(Long dimId) {
        DynamicObject dimension = getDimensionDynById(dimId);
        return dimension == null ? null : dimension.getString("number");
    }

    public static String getDimensionNameById(Long dimId) {
        DynamicObject dimension = getDimensionDynById(dimId);
        return dimension == null ? null : dimension.getString("name");
    }

    public static DynamicObject getDimensionDynById(Long dimId) {
        return QueryServiceHelper.queryOne("bcm_dimension", "id,number,name,shortnumber,dseq,issysdimension,membermodel",
                new QFilter("id", "=", dimId).toArray());
    }

    /** 维度成员所在的实体 */
    public static String getEntityNumberByDim(String modelNumber, String dimNumber) {
        QFilter filter = new QFilter("model.number", "=", modelNumber).and("number", "=", dimNumber);
        DynamicObject dimension = QueryServiceHelper.queryOne("bcm_dimension", "membermodel", filter.toArray());
        return dimension == null ? null : dimension.getString("membermodel");
    }

    public static IDNumberTreeNode findEntityMemberByNum(String modelNumber, String number) {
        return findMemberByNum(SysDimensionEnum.Entity, modelNumber, number);
    }

    public static IDNumberTreeNode findScenaMemberByNum(String modelNumber, String number) {
        return findMemberByNum(SysDimensionEnum.Scenario, modelNumber, number);
    }

    public static IDNumberTreeNode findFyMemberByNum(String modelNumber, String number) {
        return findMemberByNum(SysDimensionEnum.Year, modelNumber, number);
    }

    public static IDNumberTreeNode findPeriodMemberByNum(String modelNumber, String number) {
        return findMemberByNum(SysDimensionEnum.Period, modelNumber, number);
    }

    public static IDNumberTreeNode findCurrencyMemberByNum(String modelNumber, String number) {
        return findMemberByNum(SysDimensionEnum.Currency, modelNumber, number);
    }

    /** The model's member tree of that entity: id -> node, by level and dseq. */
    public static Map<Long, IDNumberTreeNode> getAllNodeFromCache(String memberEntity, Long modelId) {
        Map<Long, IDNumberTreeNode> nodes = new LinkedHashMap<>();
        DynamicObject[] rows = BusinessDataServiceHelper.load(memberEntity, "id", new QFilter("model", "=", modelId).toArray(), "level,dseq");
        for (DynamicObject row : rows) {
            nodes.put(row.getLong("id"), new IDNumberTreeNode(row));
        }
        for (DynamicObject row : rows) {
            IDNumberTreeNode parent = nodes.get(row.getLong("parent"));
            if (parent != null) {
                parent.addChild(nodes.get(row.getLong("id")));
            }
        }
        return nodes;
    }

    private static IDNumberTreeNode findMemberByNum(SysDimensionEnum dimension, String modelNumber, String number) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "id", new QFilter("number", "=", modelNumber).toArray());
        if (model == null) {
            return IDNumberTreeNode.NotFoundTreeNode;
        }
        Collection<IDNumberTreeNode> nodes = getAllNodeFromCache(dimension.getMemberTreemodel(), model.getLong("id")).values();
        return nodes.stream().filter(node -> Objects.equals(node.getNumber(), number)).findFirst().orElse(IDNumberTreeNode.NotFoundTreeNode);
    }
}
