/*
 * Answers an analysis client's metadata and data requests against consolidation models. It lists
 * the audited models the user may see, the cubes of a model, their dimensions and measures, paged
 * dimension or enum members, and query rows. Each public method reads a parameter map, checks ids
 * with inherited helpers, fills a result DTO and returns it as JSON through getJSONData.
 * Exceptions are caught and passed to dealException before serialization. The cube id decides the
 * data path: the DIMENSION_MODEL_ID entry reads the multidimensional store through SQLBuilder and
 * OlapServiceHelper, and any other id reads an extended model through EdQueryComInfo.
 */
package kd.fi.bcm.service.analysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.fi.bcm.business.extdata.ExtDataServiceHelper;
import kd.fi.bcm.business.extdata.model.ExtendsModel;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.business.permission.perm.PermissionService;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DataTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.ExtendDimGroupType;
import kd.fi.bcm.common.enums.FacTabFieldDefEnum;
import kd.fi.bcm.common.enums.ModelStatusEnum;
import kd.fi.bcm.service.analysis.dto.DataResultDto;
import kd.fi.bcm.service.analysis.dto.DimAndMeasureResultDto;
import kd.fi.bcm.service.analysis.dto.F7DisplayTextResultDto;
import kd.fi.bcm.service.analysis.dto.F7MemberResultDto;
import kd.fi.bcm.service.analysis.dto.MemberResultDto;
import kd.fi.bcm.service.analysis.dto.ModelResultDto;
import kd.fi.bcm.service.member.MemberF7Service;
import kd.fi.bcm.service.member.MemberF7ServiceImpl;

import org.apache.commons.lang3.tuple.Triple;

public class AnalysisServiceImpl extends AbstractAnalysisServiceImpl implements AnalysisService {

    /**
     * Lists audited models of the application named by appId, ordered by shownumber; when
     * checkAppId returns false the DTO is serialized with no models added.
     */
    @Override
    public String getDatabaseList(Map<String, Object> params) {
        ModelResultDto resultDto = new ModelResultDto();
        try {
            String appNumber = StringUtils.getStringValue(params.get("appId"));
            if (checkAppId(appNumber, resultDto)) {
                ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByNumber(appNumber);
                // Capacity 3 matches the most filters this method can add: report type, audited
                // status and, for restricted users, the permitted ids.
                List<QFilter> qFilters = new ArrayList<>(3);
                qFilters.add(new QFilter("reporttype", "=", app.getOIndex()));
                qFilters.add(new QFilter("status", "=", ModelStatusEnum.AUDIT.getValue()));

                // When the user lacks permission on all model objects, the query is narrowed to
                // the ids they hold; users with full permission get no id filter.
                HasPermDimObjResult result = PermissionServiceHelper.getUserHasPermDimObjs(RequestContext.get().getCurrUserId(), "bcm_model");
                if (!result.hasAllDimObjPerm()) {
                    qFilters.add(new QFilter("id", "in", result.getHasPermDimObjs()));
                }

                DynamicObjectCollection dyModels = QueryServiceHelper.query("bcm_model", "id,shownumber,name", qFilters.toArray(new QFilter[0]), "shownumber");
                // The model count is set from the query size before the entries are added, so it
                // equals the number of addModel calls below.
                resultDto.setModelSize(dyModels.size());
                dyModels.forEach(m -> resultDto.addModel(m.getString("id"), m.getString("shownumber"), m.getString("name")));

            }
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Lists the cubes of a model: a fixed first entry for the multidimensional model, then its
     * extended models ordered by number, skipping those whose group type is equity.
     */
    @Override
    public String getCubeList(Map<String, Object> params) {
        ModelResultDto resultDto = new ModelResultDto();
        try {
            long modelId = IDUtils.toLong(params.get("databaseId"));
            if (checkModelId(modelId, resultDto)) {
                List<QFilter> qFilters = new ArrayList<>(1);
                qFilters.add(new QFilter("model", "=", modelId));
                qFilters.add(new QFilter("extendsgroup.grouptype", "!=", ExtendDimGroupType.EQUITY.getIndex()));
                DynamicObjectCollection dyExtendModels = QueryServiceHelper.query("bcm_extendsmodel", "id,number,name", qFilters.toArray(new QFilter[0]), "number");
                // The size is one more than the query result because of the fixed multidimensional
                // entry added next.
                resultDto.setModelSize(1 + dyExtendModels.size());

                String dimModelName = ResManager.loadKDString("多维模型", "AnalysisServiceImpl_1", "fi-bcm-mservice");
                // This pseudo-entry carries DIMENSION_MODEL_ID, the value that
                // getDimensionAndMeasureList and getDataSet compare cubeId against to choose the
                // multidimensional branch.
                resultDto.addModel(AnalysisConstant.DIMENSION_MODEL_ID, AnalysisConstant.DIMENSION_MODEL_NUMBER, dimModelName);
                for (DynamicObject row : dyExtendModels) {
                    resultDto.addModel(row.getString("id"), row.getString("number"), row.getString("name"));
                }

            }
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Returns dimensions and measures for the chosen cube: the full dimension list plus one money
     * measure for the multidimensional model, or the linked dimensions and extended fields for an
     * extended model.
     */
    @Override
    public String getDimensionAndMeasureList(Map<String, Object> params) {
        DimAndMeasureResultDto resultDto = new DimAndMeasureResultDto();
        try {
            long modelId = IDUtils.toLong(params.get("databaseId"));
            long extendModelId = IDUtils.toLong(params.get("cubeId"));
            if (checkModelId(modelId, resultDto)) {
                if (extendModelId == IDUtils.toLong(AnalysisConstant.DIMENSION_MODEL_ID)) {
                    List<QFilter> qFilters = new ArrayList<>(1);
                    qFilters.add(new QFilter("model.id", "=", modelId));
                    // Dimensions come back in dseq order, and each keeps its own issysdimension
                    // flag.
                    DynamicObjectCollection dyDimensions = QueryServiceHelper.query("bcm_dimension", "id,number,name,issysdimension", qFilters.toArray(new QFilter[0]), "dseq");
                    resultDto.setDimSize(dyDimensions.size());
                    dyDimensions.forEach(d -> resultDto.addDim(d.getString("id"), d.getString("number"), d.getString("name"), d.getBoolean("issysdimension")));

                    // The multidimensional cube exposes exactly one measure, the money field,
                    // marked required, typed DIMENSION, with the default data type.
                    resultDto.setMeasureSize(1);
                    resultDto.addMeasure(FacTabFieldDefEnum.FIELD_MONEY.getField(), FacTabFieldDefEnum.FIELD_MONEY.getField(), FacTabFieldDefEnum.FIELD_MONEY.getName(), true, "DIMENSION", DataTypeEnum.DEFAULT.getOIndex());

                } else {
                    List<QFilter> qFilters = new ArrayList<>(1);
                    qFilters.add(new QFilter("extmodelid", "=", extendModelId));

                    // Collecting into a set drops the sequence order, which does not matter
                    // because the dimension query below sorts by dseq.
                    DynamicObjectCollection dynamicObjectDims = QueryServiceHelper.query("bcm_extmodeldim", "dimension.id", qFilters.toArray(new QFilter[0]), "sequence");
                    Set<Long> dimensionIds = dynamicObjectDims.stream().map(f -> f.getLong("dimension.id")).collect(Collectors.toSet());
                    List<QFilter> qDimFilters = new ArrayList<>(1);
                    qDimFilters.add(new QFilter("model.id", "=", modelId));
                    // The default dimensions are always included; the id condition is OR-ed in
                    // only when the extended model links at least one dimension, so no "in" filter
                    // is built over an empty set.
                    if (dimensionIds.isEmpty()) {
                        qDimFilters.add(new QFilter("number", "in", AnalysisConstant.EXTEND_MODEL_DEFAULT_DIMS));
                    } else {
                        qDimFilters.add(new QFilter("number", "in", AnalysisConstant.EXTEND_MODEL_DEFAULT_DIMS).or(new QFilter("id", "in", dimensionIds)));
                    }
                    DynamicObjectCollection dyDimensions = QueryServiceHelper.query("bcm_dimension", "id,number,name", qDimFilters.toArray(new QFilter[0]), "dseq");
                    // Fields reuse qFilters, so they are filtered by the same extmodelid and
                    // ordered by their sequence in the extended model.
                    DynamicObjectCollection dynamicObjectFields = QueryServiceHelper.query("bcm_extmodelfield", "extfield.id,extfield.number,extfield.name,extfield.datatype,isnecessary", qFilters.toArray(new QFilter[0]), "sequence");

                    resultDto.setDimSize(dyDimensions.size());
                    resultDto.setMeasureSize(dynamicObjectFields.size());
                    // Unlike the multidimensional branch, every dimension here is reported with
                    // the flag set to true.
                    dyDimensions.forEach(d -> resultDto.addDim(d.getString("id"), d.getString("number"), d.getString("name"), true));
                    dynamicObjectFields.forEach(d -> {
                        String memberType = "EXTEND";
                        String dataType = d.getString("extfield.datatype");
                        // Enum-typed fields are marked EXTEND_ENUM, and their data type is
                        // replaced by the value getDataType returns for that field id; other
                        // fields keep their stored datatype.
                        if (DataTypeEnum.ENUMTP.getOIndex().equals(dataType)) {
                            memberType = "EXTEND_ENUM";
                            dataType = getDataType(modelId, d.getLong("extfield.id"));
                        }
                        resultDto.addMeasure(d.getString("extfield.id"), d.getString("extfield.number"), d.getString("extfield.name"), d.getBoolean("isnecessary"), memberType, dataType);

                    });

                }

            }
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Returns one page of members for a dimension at a requested level, or one page of enum values
     * when the id names an enum-typed extended field instead of a dimension.
     */
    @Override
    public String getDimensionMemberList(Map<String, Object> params) {
        MemberResultDto resultDto = new MemberResultDto();
        try {
            long modelId = IDUtils.toLong(params.get("databaseId"));
            IDUtils.toLong(params.get("cubeId")).longValue();
            long dimensionId = IDUtils.toLong(params.get("dimensionId"));
            // A missing or non-numeric level, page or size makes parseInt throw
            // NumberFormatException, which the catch below sends to dealException.
            int level = Integer.parseInt(StringUtils.getStringValue(params.get("level")));
            int page = Integer.parseInt(StringUtils.getStringValue(params.get("page")));
            int size = Integer.parseInt(StringUtils.getStringValue(params.get("size")));
            resultDto.setLastUpdateVersion(StringUtils.getStringValue(params.get("lastUpdateVersion")));
            // The non-short-circuit & runs both checks even when the first fails, so each can
            // record its own problem in the DTO.
            if (checkModelId(modelId, resultDto) & checkPage(page, size, resultDto)) {
                // An id found in bcm_dimension is treated as a dimension; any other id is looked
                // up as an extended field in the else branch.
                if (QueryServiceHelper.exists("bcm_dimension", dimensionId)) {
                    String modelNumber = MemberReader.findModelNumberById(modelId);
                    String dimNumber = MemberReader.getDimensionNumById(dimensionId);
                    String entityName = MemberReader.getEntityNumberByDim(modelNumber, dimNumber);


                    //取得前端请求的指定层级的完整结构树形数据
                    Collection<IDNumberTreeNode> nodes = new ArrayList<>(MemberReader.getAllNodeByDimNum(dimNumber, modelNumber));
                    // The tree nodes were copied into a new list, so the removeIf calls below
                    // change only this copy and not the collection MemberReader returned.
                    if (DimTypesEnum.YEAR.getNumber().equals(dimNumber)) {
                        //年份维度去除当年和上年
                        nodes.removeIf(member -> "CurrentYear".equals(member.getNumber()) || "LastYear".equals(member.getNumber()));
                    }
                    if (DimTypesEnum.PERIOD.getNumber().equals(dimNumber)) {
                        //期间维度去除本期和上期
                        nodes.removeIf(member -> "CurrentPeriod".equals(member.getNumber()) || "LastPeriod".equals(member.getNumber()));

                    }
                    if (DimTypesEnum.CURRENCY.getNumber().equals(dimNumber)) {
                        //币种维度去除DC、EC、PC
                        nodes.removeIf(member -> "DC".equals(member.getNumber()) || "EC".equals(member.getNumber()) || "PC".equals(member.getNumber()));

                    }
                    // The total level is the deepest level left after filtering, falling back to 1
                    // when no nodes remain.
                    OptionalInt maxLevel = nodes.stream().mapToInt(IDNumberTreeNode::getLevel).max();
                    resultDto.setTotalLevel(maxLevel.isPresent() ? maxLevel.getAsInt() : 1);

                    //过滤请求的指定层级的指定权限的且数据维度有权限的几何结构
                    Set<Long> allLevelIds = nodes.stream()
                            .filter(n -> n.getLevel() == level)
                            .map(IDNumberTreeNode::getId)
                            .collect(Collectors.toSet());
                    // Only members at the requested level are passed in, so the permission check
                    // returns the readable or writable subset of that level alone.
                    PermissionService permService = PermissionServiceImpl.getInstance(modelId);
                    Set<Long> hasPermMemberIds = permService.matchReadOrWritePermMembers(dimensionId, entityName, allLevelIds);

                    //处理分页
                    resultDto.setTotalPage(hasPermMemberIds.size() % size == 0 ? hasPermMemberIds.size() / size : hasPermMemberIds.size() / size + 1);
                    // The total page count above is a ceiling division: 25 permitted members with
                    // size 10 give 2 full pages plus a remainder of 5, so 3. The data size reports
                    // the page size, not the number of rows returned.
                    resultDto.setDataSize(size);

                    // Sorting by id gives the same order on every request, so pages do not
                    // overlap; for page 3 and size 10 the stream skips 20 members and takes up to
                    // 10. The long cast keeps (page - 1) * size from overflowing int.
                    nodes.stream()
                            .filter(n -> hasPermMemberIds.contains(n.getId()))
                            .sorted(Comparator.comparingLong(IDNumberTreeNode::getId))
                            .skip((long) (page - 1) * size)
                            .limit(size)
                            .forEach(resultDto::addData);
                } else {

                    List<QFilter> qFilters = new ArrayList<>(2);
                    qFilters.add(new QFilter("model_id", "=", modelId));
                    qFilters.add(new QFilter("id", "=", dimensionId));
                    // queryOne yields null when no extended field matches this model and id, and
                    // then nothing is added, so the DTO carries no members.
                    DynamicObject extMember = QueryServiceHelper.queryOne("bcm_structofextend", "datatype,enumitem", qFilters.toArray(new QFilter[0]));
                    // Only enum-typed fields have selectable members; any other data type also
                    // leaves the data empty.
                    if (extMember != null && DataTypeEnum.ENUMTP.getOIndex().equals(extMember.getString("datatype"))) {
                        List<QFilter> qEnumFilters = new ArrayList<>(1);
                        qEnumFilters.add(new QFilter("model_id", "=", modelId));
                        qEnumFilters.add(new QFilter("enumitemid", "=", extMember.getLong("enumitem")));
                        // Enum values are ordered by dseq and are flat, so the total level is 1;
                        // each value is added with its id, and its enumvalue serves as both number
                        // and name.
                        DynamicObjectCollection enumItems = QueryServiceHelper.query("bcm_enumvalue", "id,enumvalue", qEnumFilters.toArray(new QFilter[0]), "dseq");
                        resultDto.setDataSize(size);
                        resultDto.setTotalLevel(1);
                        resultDto.setTotalPage(enumItems.size() % size == 0 ? enumItems.size() / size : enumItems.size() / size + 1);

                        enumItems.stream().skip((long) (page - 1) * size).limit(size).forEach(value -> resultDto.addData(value.getString("id"), value.getString("enumvalue"), value.getString("enumvalue")));

                    }

                }
            }
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Decodes the JSON lists of dimension numbers, measure numbers and filters, then routes the
     * query by cube id; each filter map is expected to carry dimensionNumber and a memberNumbers
     * list.
     */
    @Override
    public String getDataSet(Map<String, Object> params) {
        DataResultDto resultDto = new DataResultDto();
        try {
            long modelId = IDUtils.toLong(params.get("databaseId"));
            long extendModelId = IDUtils.toLong(params.get("cubeId"));
            // fromJsonString is given the raw List class, so element types are not checked here
            // and rely on the client's JSON.
            List<String> dimensionNumbers = SerializationUtils.fromJsonString(StringUtils.getStringValue(params.get("dimensionNumbers")), List.class);
            List<String> measureNumbers = SerializationUtils.fromJsonString(StringUtils.getStringValue(params.get("measureNumbers")), List.class);
            List<Map<String, Object>> filters = SerializationUtils.fromJsonString(StringUtils.getStringValue(params.get("filters")), List.class);
            resultDto.setLastUpdateVersion(StringUtils.getStringValue(params.get("lastUpdateVersion")));
            if (checkModelId(modelId, resultDto)) {
                // The multidimensional branch ignores measureNumbers because it always selects
                // only the money measure.
                if (extendModelId == IDUtils.toLong(AnalysisConstant.DIMENSION_MODEL_ID)) {
                    getDataSetByDim(modelId, dimensionNumbers, filters, resultDto);
                } else {
                    getDataSetByExt(modelId, extendModelId, dimensionNumbers, measureNumbers, filters, resultDto);
                }
            }
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Delegates to a new MemberF7ServiceImpl per call and stores whatever text it returns for the
     * given parameters.
     */
    @Override
    public String getDimensionFilterText(Map<String, Object> params) {
        F7DisplayTextResultDto resultDto = new F7DisplayTextResultDto();
        try {
            MemberF7Service f7Service = new MemberF7ServiceImpl();
            resultDto.setData(f7Service.getDimensionFilterText(params));
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Same delegation as above, and it also echoes lastUpdateVersion back in the result.
     */
    @Override
    public String getDimensionFilterMembers(Map<String, Object> params) {
        F7MemberResultDto resultDto = new F7MemberResultDto();
        try {
            resultDto.setLastUpdateVersion(StringUtils.getStringValue(params.get("lastUpdateVersion")));
            MemberF7Service f7Service = new MemberF7ServiceImpl();
            resultDto.setData(f7Service.getDimensionFilterMembers(params));
        } catch (Exception ex) {
            dealException(ex, resultDto);
        }
        return getJSONData(resultDto);
    }

    /**
     * Builds an OLAP query selecting the requested dimensions and the money measure, restricted by
     * each filter's members. Each result entry becomes one row of member numbers followed by the
     * value.
     */
    private void getDataSetByDim(long modelId, List<String> dimensionNumbers, List<Map<String, Object>> filters, DataResultDto resultDto) {
        String modelNumber = MemberReader.findModelNumberById(modelId);
        SQLBuilder sqlBuilder = new SQLBuilder(modelNumber);
        sqlBuilder.addSelectField(dimensionNumbers.toArray(new String[0]));
        sqlBuilder.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
        for (Map<String, Object> filter : filters) {
            String dimensionNumber = StringUtils.getStringValue(filter.get("dimensionNumber"));
            // A filter without memberNumbers throws NullPointerException on toArray, which reaches
            // the caller's catch.
            List<String> memberNumbers = (List) filter.get("memberNumbers");
            sqlBuilder.addFilter(dimensionNumber, memberNumbers.toArray(new String[0]));
        }

        MDResultSet resultSet = OlapServiceHelper.queryData(sqlBuilder);
        Map<String, Object> resultData = resultSet.asMap();
        for (Map.Entry<String, Object> entry : resultData.entrySet()) {
            // split takes a regex, so the pipe is escaped; an unescaped "|" would split between
            // every character. A key "2023|Jan" with value 100 becomes ["2023", "Jan", "100"]. The
            // stream is collected into a list because the list from Arrays.asList would reject the
            // add below.
            List<String> values = Arrays.stream(entry.getKey().split("\\|")).collect(Collectors.toList());
            values.add(StringUtils.getStringValue(entry.getValue()));
            resultDto.getData().add(values);
        }
    }


    /**
     * Resolves each requested dimension and measure through id2Number into a Triple of (is
     * dimension, select field, result column). Dimension fields go to dimSelects and the others to
     * extSelects, while columnNames keeps the output order: dimensions first, then measures, each
     * in request order. Numbers that resolve to null are dropped from both the select and the
     * output.
     */
    private void getDataSetByExt(long modelId, long extendModelId, List<String> dimensionNumbers, List<String> measureNumbers, List<Map<String, Object>> filters, DataResultDto resultDto) {
        String modelSNumber = MemberReader.findModelSNumberById(modelId);
        ExtendsModel extendsModel = new ExtendsModel(extendModelId);

        EdQueryComInfo edQueryComInfo = new EdQueryComInfo(modelSNumber, extendsModel.getExtendsGroupNumber(), extendsModel.getNumber());
        edQueryComInfo.setDataUseInQuery(true);
        List<String> dimSelects = new ArrayList<>(16);
        List<String> extSelects = new ArrayList<>(16);
        List<String> columnNames = new ArrayList<>(16);
        dimensionNumbers.forEach(dimNumber -> {
            Triple<Boolean, String, String> column = id2Number(extendsModel, dimNumber);
            if (column != null) {
                columnNames.add(column.getRight());
                if (column.getLeft()) {
                    dimSelects.add(column.getMiddle());
                } else {
                    extSelects.add(column.getMiddle());
                }
            }
        });
        measureNumbers.forEach(extNumber -> {
            Triple<Boolean, String, String> column = id2Number(extendsModel, extNumber);
            if (column != null) {
                columnNames.add(column.getRight());
                if (column.getLeft()) {
                    dimSelects.add(column.getMiddle());
                } else {
                    extSelects.add(column.getMiddle());
                }
            }
        });
        edQueryComInfo.setDimselects(dimSelects.toArray(new String[0]));
        edQueryComInfo.setExtselects(extSelects.toArray(new String[0]));

        // Filters apply only when the number resolves to a dimension; filters on extended fields,
        // or on numbers that do not resolve, are skipped.
        for (Map<String, Object> filter : filters) {
            String dimensionNumber = StringUtils.getStringValue(filter.get("dimensionNumber"));
            List<String> memberNumbers = (List) filter.get("memberNumbers");
            Triple<Boolean, String, String> column = id2Number(extendsModel, dimensionNumber);
            if (column != null && column.getLeft()) {
                edQueryComInfo.addDimFilter(column.getMiddle(), memberNumbers.toArray(new String[0]));
            }
        }
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet rows = ExtDataServiceHelper.queryDataset(edQueryComInfo)) {
            while (rows.hasNext()) {
                Row row = rows.next();
                List<String> values = new ArrayList<>(columnNames.size());
                // Values are read by the column names id2Number returned, so each output row has
                // one entry per resolved column, in the same order as columnNames.
                for (String columnName : columnNames) {
                    Object value = row.get(columnName);
                    String valueStr = "";
                    // Dates are sent as epoch milliseconds. BigDecimals drop trailing zeros and
                    // exponent notation, so 12.500 becomes "12.5" and 1E+3 becomes "1000". Null
                    // becomes an empty string.
                    if (value instanceof Date) {
                        valueStr = ((Date) value).getTime() + "";
                    } else if (value instanceof BigDecimal) {
                        valueStr = ((BigDecimal) value).stripTrailingZeros().toPlainString();
                    } else {
                        valueStr = value == null ? "" : value.toString();
                    }
                    values.add(valueStr);
                }
                resultDto.getData().add(values);
            }
        }
    }


}
