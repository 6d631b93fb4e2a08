/*
 * Driven by one map of inputs, mapping loads the company's source rows, resolves the target org
 * and saves the scheme found by number or a new one. It then deletes the scheme's old single maps
 * and assignment and writes them again. saveSingleMap is the shared writer for every map row and
 * rejects dimension numbers the model lacks. Each row is stored by its own save call and nothing
 * here groups them into one transaction, so an exception after the scheme save leaves the rows
 * already saved in place.
 */
package kd.fi.bcm.business.integrationnew.bcmdimmap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.util.HWModelParamUtil;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Builds the integration scheme of one company code and source location from its rows in the
 * dimension-mapping source data (bcm_dimmapdata): scheme "companyCode_locationName" from MIDLIB
 * into NG under the given catalog, valid from the given year and period, assigned to the org its
 * Entity row maps onto, with one single map per source row plus the model's scenario and the year
 * and period it is built for. Building again replaces the scheme's maps and assignment.
 */
public class SchemeAutoTask {

    /**
     * Source member number written for the Scenario, Year and Period maps, which the source rows
     * themselves do not supply.
     */
    private static final String ALL = "*";

    public void mapping(Map<String, Object> input) {
        // The casts and toString calls need every key present. A missing companyCode,
        // locationName, yearNum or periodNum throws NullPointerException, and modelID must hold a
        // Long.
        Long modelId = (Long) input.get("modelID");
        String companyCode = input.get("companyCode").toString();
        String location = input.get("locationName").toString();
        String yearNum = input.get("yearNum").toString();
        String periodNum = input.get("periodNum").toString();
        DynamicObject[] rows = BusinessDataServiceHelper.load("bcm_dimmapdata", "dimension,srcnumber,targnumber",
                new QFilter("companycode", "=", companyCode).and("locationname", "=", location).toArray());
        // Only the first Entity row picks the org; any further Entity rows still become single
        // maps below.
        DynamicObject entityRow = Arrays.stream(rows).filter(row -> "Entity".equals(row.getString("dimension"))).findFirst().orElse(null);
        DynamicObject org = entityRow == null ? null : QueryServiceHelper.queryOne("bcm_entitymembertree", "id",
                new QFilter("model", "=", modelId).and("number", "=", entityRow.getString("targnumber")).toArray());
        // Fails before anything is saved when there is no Entity row or when its target number is
        // not an org of the model.
        if (org == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("公司编码“%1$s”在源位置“%2$s”下未映射到体系中的组织。",
                    "SchemeAutoTask_0", "fi-bcm-business"), companyCode, location));
        }
        Map<String, Object> products = new HashMap<>();
        // Products are looked up by number; if either is missing, issrc or istarg is set to null.
        QueryServiceHelper.query("bcm_isproduct", "id,number", new QFilter("number", "in", new String[] {"MIDLIB", "NG"}).toArray())
                .forEach(product -> products.put(product.getString("number"), product.get("id")));
        String number = companyCode + "_" + location;
        // Reusing the scheme with the same model and number is what makes a rerun update rather
        // than duplicate it.
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle("bcm_isscheme",
                new QFilter("model", "=", modelId).and("number", "=", number).toArray());
        if (scheme == null) {
            scheme = BusinessDataServiceHelper.newDynamicObject("bcm_isscheme");
        }
        // effectivedate keeps only the digits of both numbers: year "FY2024" and period "M3" give
        // "2024-03-01". A period with no digits makes parseInt throw.
        for (Object[] field : new Object[][] {{"model", modelId}, {"number", number}, {"name", companyCode + " " + location},
                {"catalog", input.get("catalogID")}, {"location", location}, {"enable", true}, {"issrc", products.get("MIDLIB")},
                {"istarg", products.get("NG")}, {"effectivedate", String.format("%s-%02d-01", yearNum.replaceAll("\\D", ""), Integer.parseInt(periodNum.replaceAll("\\D", "")))}, {"creator", input.get("uid")}}) {
            scheme.set((String) field[0], field[1]);
        }
        // The first element of the save result serves as the scheme's key for the deletes and all
        // new rows below.
        Object schemeId = SaveServiceHelper.save(new DynamicObject[] {scheme})[0];
        // Old maps and the old assignment are deleted before new ones are written, so a rebuild
        // leaves only this run's rows.
        DeleteServiceHelper.delete("bcm_issinglemap", new QFilter("schemeid", "=", schemeId).toArray());
        DeleteServiceHelper.delete("bcm_isschemeassignentity", new QFilter("scheme", "=", schemeId).toArray());
        // Dimension objects by number, read once and passed to every saveSingleMap call.
        Map<String, DynamicObject> dims = MemberReader.getDimDyoByModelId(modelId);
        for (DynamicObject row : rows) {
            saveSingleMap(dims, schemeId, row.getString("dimension"), row.getString("srcnumber"), row.getString("targnumber"));
        }
        // The scenario target comes from the model parameter. Year and Period target the numbers
        // as given, not the digit-only forms used for the effective date.
        saveSingleMap(dims, schemeId, "Scenario", ALL, HWModelParamUtil.getScenario(modelId));
        saveSingleMap(dims, schemeId, "Year", ALL, yearNum);
        saveSingleMap(dims, schemeId, "Period", ALL, periodNum);
        DynamicObject assign = BusinessDataServiceHelper.newDynamicObject("bcm_isschemeassignentity");
        assign.set("model", modelId);
        assign.set("scheme", schemeId);
        assign.set("entity", org.get("id"));
        assign.set("range", 10);
        SaveServiceHelper.save(new DynamicObject[] {assign});
    }

    /**
     * Writes one single map per call with its own save. A dimension number unknown to the model
     * throws, after any earlier maps of the same run were already saved.
     */
    private void saveSingleMap(Map<String, DynamicObject> dims, Object schemeId, String dimNumber, String src, String targ) {
        DynamicObject dim = dims.get(dimNumber);
        if (dim == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("体系中不存在维度“%s”。", "SchemeAutoTask_1", "fi-bcm-business"), dimNumber));
        }
        DynamicObject map = BusinessDataServiceHelper.newDynamicObject("bcm_issinglemap");
        map.set("schemeid", schemeId);
        map.set("dimension", dim.get("id"));
        map.set("srcmembnumber", src);
        map.set("targmembnumber", targ);
        SaveServiceHelper.save(new DynamicObject[] {map});
    }
}
