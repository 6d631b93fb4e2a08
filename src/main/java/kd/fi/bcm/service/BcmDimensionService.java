/*
 * Reads a consolidation model's dimensions and their members from the bcm_dimension and
 * bcm_cslscheme entities and turns them into EPM dimension, view and member objects. For each
 * dimension, getDimensionsWithViews builds a generated group view. Under that group it adds one
 * view per qualifying scheme, or a fallback view that reuses the dimension id when there is none.
 * getMemberIds and getChangedMembers first read the dimension row to learn which entity holds its
 * member tree, then page through that entity ordered by id. getChangedMembers sets each member's
 * view id to its scheme id or the dimension id, so members line up with the views built by
 * getDimensionsWithViews, and mapDimType turns the stored short number into a dimension type for
 * both.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.model.dimension.EpmDimension;
import kd.epm.epbs.business.model.dimension.EpmMember;
import kd.epm.epbs.business.model.dimension.EpmView;
import kd.epm.epbs.common.annotation.SDKMsService;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.util.GlobalIdUtil;
import kd.epm.epbs.mservice.IEpmDimensionService;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

@SDKMsService(alias = "EpmDimensionService")
public class BcmDimensionService implements IEpmDimensionService {

    private static final String BCM_DIMENSION = "bcm_dimension";
    private static final String BCM_CSLSCHEME = "bcm_cslscheme";

    /**
     * Dimensions come back in dseq order, and a model id of zero returns an empty list without any
     * query.
     */
    public List<EpmDimension> getDimensionsWithViews(long modelId){
        if (modelId == 0) {
            return new ArrayList<>();
        }
        QFilter dimFilter = new QFilter("model", "=", modelId);
        DynamicObject[] dimObjects = BusinessDataServiceHelper.load( BCM_DIMENSION,
                "id,number,shortnumber,name,description,dseq",
                dimFilter.toArray(), "dseq");

        List<EpmDimension> dimensions = new ArrayList<>(dimObjects.length);
        // Scheme rows carry only dimension_id, so this map lets each scheme find its dimension
        // without scanning the list.
        Map<Long, EpmDimension> dimById = new HashMap<>(8);

        for (DynamicObject o : dimObjects) {
            long id = o.getLong("id");
            DimTypeEnum dimType = mapDimType(o.getString("shortnumber"));

            EpmDimension dim = new EpmDimension(id, o.getString("number"), o.getLocaleString("name"), dimType);
            dim.setModelId(modelId);
            dim.setDseq(o.getInt("dseq"));
            dim.setDescription(o.getLocaleString("description"));
            dim.setViews(new ArrayList<>());

            dimensions.add(dim);
            dimById.put(id, dim);
        }

        // Keys each dimension's generated group view by dimension id, so that scheme views and
        // fallback views can be parented to it.
        Map<Long,EpmView> viewGpMap = new HashMap<>();
        for (EpmDimension dim : dimensions) {
            // Views were set to an empty list just above, so every dimension gets exactly one
            // group view here, and it sits at index 0.
            if (dim.getViews().isEmpty()) {
                EpmView groupView = getEpmViewGp(dim);
                dim.getViews().add(groupView);
                viewGpMap.put(dim.getId(), groupView);
            }
        }

        // Only enabled schemes with nodetype "1" count, and the scheme numbered DefaultRateScheme
        // is excluded. getChangedMembers and BcmModelService.getBizModelList use the same
        // conditions, so changing them here alone would make view ids disagree.
        QFilter schemeFilter = new QFilter("model", "=", modelId)
                .and("isenable", "=", true)
                .and("nodetype", "=", "1")
                .and("number", "!=", "DefaultRateScheme");
        DynamicObject[] schemes = BusinessDataServiceHelper.load(BCM_CSLSCHEME, "id,number,name,dimension_id,isleaf,parent_id",
                schemeFilter.toArray());


        for (DynamicObject o : schemes) {
            long dimId = o.getLong("dimension_id");
            EpmDimension dim = dimById.get(dimId);
            // Schemes whose dimension_id is not among the dimensions loaded above are skipped.
            if (dim != null) {
                EpmView view = new EpmView(o.getLong("id"), o.getString("number"),
                        o.getLocaleString("name"), dimId);

                EpmView epmViewGp = viewGpMap.get(dimId);
                if (epmViewGp != null){
                    view.setParentId(epmViewGp.getId());
                }

                dim.getViews().add(view);
            }
        }

        // 为没有视图的维度添加默认视图
        for (EpmDimension dim : dimensions) {
            // A size above one means at least one scheme view was added after the group view. For
            // example, a dimension with two schemes has three views and is skipped, while one with
            // none has only its group view and gets a fallback view whose id equals the dimension
            // id.
            if (dim.getViews().size() > 1) {
                continue;
            }
            EpmView view = new EpmView(dim.getId(), dim.getNumber(),
                    dim.getName(), dim.getId());
            EpmView epmViewGp = viewGpMap.get(dim.getId());
            if (epmViewGp != null){
                view.setParentId(epmViewGp.getId());
            }
            dim.getViews().add(view);
        }

        return dimensions;
    }

    /**
     * The group view gets a newly generated global id on each call and the number GP_ plus the
     * dimension number, e.g. GP_Entity for a dimension numbered Entity, and is flagged as a group.
     */
    private static EpmView getEpmViewGp(EpmDimension dim) {
        EpmView groupView = new EpmView(GlobalIdUtil.genGlobalLongId(),
                "GP_"+dim.getNumber(),
                new LocaleString(ResManager.loadKDString("默认视图组", "BcmDimensionService_1", "fi-bcm-mservice")),
                dim.getId());
        groupView.setGroup(true);
        return groupView;
    }

    /**
     * Loads only the membermodel field to learn which entity stores the member tree, then returns
     * one page of member ids ordered by id. An unknown dimension id gives an empty list.
     */
    public List<Long> getMemberIds(long modelId, long dimId, int page, int size) {
        DynamicObject dimension = BusinessDataServiceHelper.loadSingle(BCM_DIMENSION, "membermodel", new QFilter("id", "=", dimId).toArray());
        if (dimension == null) {
            return new ArrayList<>();
        }

        String memberTreeModel = dimension.getString("membermodel");
        QFilter qFilter = new QFilter("dimension", "=", dimId);
        DynamicObject[] memberObjects = BusinessDataServiceHelper.load(memberTreeModel, "id", qFilter.toArray(), "id", page, size);

        List<Long> ids = new ArrayList<>(memberObjects.length);
        for (DynamicObject o : memberObjects) {
            ids.add(o.getLong("id"));
        }
        return ids;
    }

    /**
     * Returns one page of a dimension's members ordered by id. A null sinceTime returns all
     * members; otherwise it returns only those with modifytime at or after it. An unknown
     * dimension id gives an empty list.
     */
    public List<EpmMember> getChangedMembers(long modelId, long dimId, Date sinceTime, int page, int size) {
        DynamicObject dimension = BusinessDataServiceHelper.loadSingle(BCM_DIMENSION,
                "number,shortnumber,membermodel",
                new QFilter("id", "=", dimId).toArray());
        if (dimension == null) {
            return new ArrayList<>();
        }

        String memberTreeModel = dimension.getString("membermodel");
        String dimNumber = dimension.getString("number");
        DimTypeEnum dimType = mapDimType(dimension.getString("shortnumber"));
        // sysDim is null when the dimension number matches no system dimension, and such
        // dimensions skip the base-member enrichment below.
        SysDimensionEnum sysDim = SysDimensionEnum.getEnumByNumber(dimNumber);

        // 检查是否有真实的（非默认）方案
        QFilter schemeFilter = new QFilter("dimension_id", "=", dimId)
                .and("model", "=", modelId)
                .and("isenable", "=", true)
                .and("nodetype", "=", "1")
                .and("number", "!=", "DefaultRateScheme");
        // Only the existence of a qualifying scheme matters here. When none exists, cslscheme_id
        // is not selected and every member uses the dimension id as its view.
        boolean hasViews = BusinessDataServiceHelper.load(BCM_CSLSCHEME, "id", schemeFilter.toArray()).length > 0;

        String fields = "id,number,longnumber,simplename,name,parent_id,level,dseq,isleaf,member_id";
        if (hasViews) {
            fields += ",cslscheme_id";
        }

        QFilter qFilter = new QFilter("dimension", "=", dimId);
        if (sinceTime != null) {
            qFilter = qFilter.and(new QFilter("modifytime", ">=", sinceTime));
        }

        DynamicObject[] memberObjects = BusinessDataServiceHelper.load(memberTreeModel, fields, qFilter.toArray(), "id", page, size);

        List<EpmMember> members = new ArrayList<>(memberObjects.length);
        Map<Long, List<EpmMember>> memberIdMap = new HashMap<>();

        for (DynamicObject o : memberObjects) {
            EpmMember epmMember = new EpmMember(o.getLong("id"), o.getString("number"), o.getLocaleString("name"));
            epmMember.setParentId(o.getLong("parent_id"));
            epmMember.setLongNumber(o.getString("longnumber"));
            epmMember.setLevel(o.getInt("level"));
            epmMember.setLeaf(o.getBoolean("isleaf"));
            epmMember.setSeq(o.getInt("dseq"));
            epmMember.setSimpleName(o.getLocaleString("simplename"));

            if (hasViews) {
                long viewId = o.getLong("cslscheme_id");
                // A zero scheme id falls back to the dimension id, which is the id of the fallback
                // view built in getDimensionsWithViews.
                epmMember.setViewId(viewId != 0 ? viewId : dimId);
            } else {
                epmMember.setViewId(dimId);
            }

            epmMember.setEnable(true);

            members.add(epmMember);
            // member_id links this tree node to a base member. Several nodes can share one base
            // member, so they are grouped in a list per id and all receive the same attributes.
            long memberId = o.getLong("member_id");
            if (memberId != 0) {
                memberIdMap.computeIfAbsent(memberId, k -> new ArrayList<>())
                        .add(epmMember);
            }
        }

        // Enrichment needs at least one linked base member on this page and a system dimension
        // that names the base member entity.
        if (!memberIdMap.isEmpty() && sysDim != null) {
            String baseMemberModel = sysDim.getMemberTreemodel();
            StringBuilder extraFields = new StringBuilder("id,description");
            // Optional columns are selected only when the type uses them: datatype when
            // hasDataType is true, and drcrdirect only for Account. The same checks guard the
            // setters below.
            if (dimType.hasDataType()) {
                extraFields.append(",datatype");
            }
            if (dimType == DimTypeEnum.Account) {
                extraFields.append(",drcrdirect");
            }

            // One in-query covers all base member ids on the page instead of one query per member.
            QFilter batchFilter = new QFilter("id", "in", new ArrayList<>(memberIdMap.keySet()));
            DynamicObject[] baseMembers = BusinessDataServiceHelper.load(baseMemberModel,
                    extraFields.toString(), batchFilter.toArray());

            for (DynamicObject base : baseMembers) {
                List<EpmMember> sharedMembers = memberIdMap.get(base.getLong("id"));
                if (sharedMembers != null) {
                    for (EpmMember member : sharedMembers) {
                        member.setDescription(base.getLocaleString("description"));
                        if (dimType.hasDataType()) {
                            member.setDatatype(base.getString("datatype"));
                        }
                        if (dimType == DimTypeEnum.Account) {
                            member.setDrcrdirect(base.getString("drcrdirect"));
                        }
                    }
                }
            }
        }

        return members;
    }

    /**
     * Returns the DimTypeEnum constant whose short number equals the stored value; a null or
     * unmatched value falls back to Custom.
     */
    private DimTypeEnum mapDimType(String shortNumber) {
        if (shortNumber == null) {
            return DimTypeEnum.Custom;
        }
        for (DimTypeEnum type : DimTypeEnum.values()) {
            if (type.getShortNumber().equals(shortNumber)) {
                return type;
            }
        }
        return DimTypeEnum.Custom;
    }
}
