/*
 * Reads models and dimensions with single queries. Builds member trees by loading every row of a
 * member-tree entity for a model, then linking rows to their parents by id. Number and long-number
 * lookups resolve the model id, dimension id and entity, load the whole tree, drop members of
 * other dimensions and take the first match in dseq order. Id lookups load the tree and pick the
 * id. Every call queries again, and nothing is cached in this class.
 */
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
 * Lookups of models, dimensions and members over bcm_model, bcm_dimension and the member-tree
 * entities. Member lookups give IDNumberTreeNode.NotFoundTreeNode on a miss, never null.
 */
public class MemberReader {

    private static final String MODEL = "bcm_model";
    private static final String DIMENSION = "bcm_dimension";

    /**
     * The shared model lookup by one field. A null value skips the query and gives null, and
     * callers treat a null row as not found.
     */
    private static DynamicObject findModel(String field, Object value) {
        return value == null ? null : QueryServiceHelper.queryOne(MODEL, "id,number,shownumber", new QFilter(field, "=", value).toArray());
    }

    public static Long findModelIdByNum(String number) {
        DynamicObject model = findModel("number", number);
        // An unknown or null number gives 0, not null, and the number-based helpers below pass
        // that 0 on as the model id.
        return model == null ? 0L : model.getLong("id");
    }

    public static Long findModelIdByShowNum(String showNumber) {
        DynamicObject model = findModel("shownumber", showNumber);
        return model == null ? 0L : model.getLong("id");
    }

    public static String findModelNumberById(Long modelId) {
        DynamicObject model = findModel("id", modelId);
        return model == null ? null : model.getString("number");
    }

    public static String findModelNumberByShowNum(String showNumber) {
        DynamicObject model = findModel("shownumber", showNumber);
        return model == null ? null : model.getString("number");
    }

    public static String findModelSNumberById(Long modelId) {
        DynamicObject model = findModel("id", modelId);
        return model == null ? null : model.getString("shownumber");
    }

    /**
     * The string must parse as a long; Long.valueOf throws NumberFormatException otherwise,
     * including on null.
     */
    public static String findModelSNumberById(String modelId) {
        return findModelSNumberById(Long.valueOf(modelId));
    }

    public static Long getDimensionIdByNum(Long modelId, String dimNumber) {
        // Matches model id and dimension number together, and gives null, not 0, when no row is
        // found.
        DynamicObject dim = QueryServiceHelper.queryOne(DIMENSION, "id",
                new QFilter("model", "=", modelId).and("number", "=", dimNumber).toArray());
        return dim == null ? null : dim.getLong("id");
    }

    /**
     * Loads a full object with only the listed fields, the same list getDimDyoByModelId uses.
     */
    public static DynamicObject getDimensionDynById(Long dimId) {
        return BusinessDataServiceHelper.loadSingle(DIMENSION, "id,number,name,shortnumber,dseq,issysdimension,membermodel",
                new QFilter("id", "=", dimId).toArray());
    }

    public static String getDimensionNumById(Long dimId) {
        DynamicObject dim = getDimensionDynById(dimId);
        return dim == null ? null : dim.getString("number");
    }

    public static String getDimensionNameById(Long dimId) {
        DynamicObject dim = getDimensionDynById(dimId);
        return dim == null ? null : dim.getString("name");
    }

    /** The model's dimensions by number, in dseq order. */
    public static Map<String, DynamicObject> getDimDyoByModelId(Long modelId) {
        // LinkedHashMap keeps the dseq order of the load; two dimensions with the same number
        // would leave only the later row.
        Map<String, DynamicObject> dims = new LinkedHashMap<>();
        for (DynamicObject dim : BusinessDataServiceHelper.load(DIMENSION, "id,number,name,shortnumber,dseq,issysdimension,membermodel",
                new QFilter("model", "=", modelId).toArray(), "dseq")) {
            dims.put(dim.getString("number"), dim);
        }
        return dims;
    }

    /**
     * Keys are short numbers; a repeated short number keeps the later dimension in dseq order.
     */
    public static Map<String, String> getDimensionShortNumber2NumberMap(String modelNumber) {
        Map<String, String> map = new LinkedHashMap<>();
        getDimDyoByModelId(findModelIdByNum(modelNumber)).values()
                .forEach(dim -> map.put(dim.getString("shortnumber"), dim.getString("number")));
        return map;
    }

    /** The member-tree entity of the model's dimension. */
    public static String getEntityNumberByDim(String modelNumber, String dimNumber) {
        // A membermodel set on the model's own dimension wins. Otherwise the system dimension of
        // that number supplies its tree entity, and an unknown number gives null.
        DynamicObject dim = getDimDyoByModelId(findModelIdByNum(modelNumber)).get(dimNumber);
        if (dim != null && dim.getString("membermodel") != null) {
            return dim.getString("membermodel");
        }
        SysDimensionEnum sysDim = SysDimensionEnum.getEnumByNumber(dimNumber);
        return sysDim == null ? null : sysDim.getMemberTreemodel();
    }

    /** Every member of the entity in the model, by id, linked to its parent and children. */
    public static Map<Long, IDNumberTreeNode> getAllNodeFromCache(String memberEntity, Long modelId) {
        Map<Long, IDNumberTreeNode> tree = new LinkedHashMap<>();
        // No entity means an empty tree, which the lookups below turn into NotFoundTreeNode.
        if (memberEntity == null) {
            return tree;
        }
        // Parents are linked only after every row is in the map, because a child row can come
        // before its parent in dseq order.
        Map<IDNumberTreeNode, Long> parents = new LinkedHashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(memberEntity, "*", new QFilter("model", "=", modelId).toArray(), "dseq")) {
            IDNumberTreeNode node = new IDNumberTreeNode(row.getLong("dimension"), tree, row);
            tree.put(node.getId(), node);
            parents.put(node, row.getLong("parent"));
        }
        parents.forEach((node, parentId) -> {
            IDNumberTreeNode parent = tree.get(parentId);
            // A parent id with no loaded row leaves the node as a root, so getParent returns null
            // for it.
            if (parent != null) {
                node.setParent(parent);
            }
        });
        return tree;
    }

    /** The members of the model's dimension, dimension number first. */
    public static Collection<IDNumberTreeNode> getAllNodeByDimNum(String dimNumber, String modelNumber) {
        Long modelId = findModelIdByNum(modelNumber);
        Long dimId = getDimensionIdByNum(modelId, dimNumber);
        Map<Long, IDNumberTreeNode> tree = getAllNodeFromCache(getEntityNumberByDim(modelNumber, dimNumber), modelId);
        // Keeps members whose dimension id is 0 or equals the wanted one; this removes them from
        // the map itself through its values view. When the dimension is not found, dimId is null
        // and nothing is removed.
        tree.values().removeIf(node -> dimId != null && node.getDimId() != 0 && !dimId.equals(node.getDimId()));
        return tree.values();
    }

    public static IDNumberTreeNode findMemberByNumber(String modelNumber, String dimNumber, String number) {
        // The first member in dseq order with that number wins; a later duplicate number is never
        // returned.
        return find(getAllNodeByDimNum(dimNumber, modelNumber), node -> Objects.equals(node.getNumber(), number));
    }

    /** A member by its long number, the numbers from the root down joined by "!". */
    public static IDNumberTreeNode findMemberByLongNumber(String modelNumber, String dimNumber, String longNumber) {
        // Example: a node C under B under root A has the long number A!B!C, and a root's long
        // number is just its own number.
        return find(getAllNodeByDimNum(dimNumber, modelNumber), node -> longNumber != null && longNumber.equals(longNumber(node)));
    }

    private static String longNumber(IDNumberTreeNode node) {
        // Recurses up to the root on each call, so the test walks every member's full path.
        return node.getParent() == null ? node.getNumber() : longNumber(node.getParent()) + "!" + node.getNumber();
    }

    public static IDNumberTreeNode findMemberById(Long modelId, String memberEntity, Long memberId) {
        // Loads the full tree to fetch one id; a missing id or a null entity gives the sentinel.
        IDNumberTreeNode node = getAllNodeFromCache(memberEntity, modelId).get(memberId);
        return node == null ? IDNumberTreeNode.NotFoundTreeNode : node;
    }

    private static IDNumberTreeNode find(Collection<IDNumberTreeNode> nodes, java.util.function.Predicate<IDNumberTreeNode> test) {
        // The stream keeps the collection's dseq order, so findFirst gives the earliest match.
        return nodes.stream().filter(test).findFirst().orElse(IDNumberTreeNode.NotFoundTreeNode);
    }

    /**
     * Routes system-dimension lookups by id through that dimension's member-tree entity.
     */
    private static IDNumberTreeNode findById(SysDimensionEnum dim, Long modelId, Long id) {
        return findMemberById(modelId, dim.getMemberTreemodel(), id);
    }

    public static IDNumberTreeNode findScenaMemberById(Long modelId, Long id) {
        return findById(SysDimensionEnum.Scenario, modelId, id);
    }

    public static IDNumberTreeNode findFyMemberById(Long modelId, Long id) {
        return findById(SysDimensionEnum.Year, modelId, id);
    }

    public static IDNumberTreeNode findPeriodMemberById(Long modelId, Long id) {
        return findById(SysDimensionEnum.Period, modelId, id);
    }

    public static IDNumberTreeNode findEntityMemberById(Long modelId, Long id) {
        return findById(SysDimensionEnum.Entity, modelId, id);
    }

    /**
     * The model number is turned into an id first, and an unknown model gives 0.
     */
    public static IDNumberTreeNode findEntityMemberById(String modelNumber, Long id) {
        return findEntityMemberById(findModelIdByNum(modelNumber), id);
    }

    public static IDNumberTreeNode findCurrencyMemberById(String modelNumber, Long id) {
        return findById(SysDimensionEnum.Currency, findModelIdByNum(modelNumber), id);
    }

    /**
     * These lookups pass the dimension number as fixed text, the same numbers DimTypesEnum lists
     * for these dimensions.
     */
    public static IDNumberTreeNode findScenaMemberByNum(String modelNumber, String number) {
        return findMemberByNumber(modelNumber, "Scenario", number);
    }

    public static IDNumberTreeNode findFyMemberByNum(String modelNumber, String number) {
        return findMemberByNumber(modelNumber, "Year", number);
    }

    public static IDNumberTreeNode findPeriodMemberByNum(String modelNumber, String number) {
        return findMemberByNumber(modelNumber, "Period", number);
    }

    public static IDNumberTreeNode findEntityMemberByNum(String modelNumber, String number) {
        return findMemberByNumber(modelNumber, "Entity", number);
    }

    public static IDNumberTreeNode findCurrencyMemberByNum(String modelNumber, String number) {
        return findMemberByNumber(modelNumber, "Currency", number);
    }
}
