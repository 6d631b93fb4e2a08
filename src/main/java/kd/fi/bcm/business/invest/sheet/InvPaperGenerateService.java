// Stand-in for the engine that generates investment working papers, filling their cells from the cube and
// the sheet formulas: it writes one sheet (bcm_invlimsheetentity, from STORAGE) per org and template that
// has none in the period, with the org's ratio relations of the period as its data, and fills no cell.
package kd.fi.bcm.business.invest.sheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.papertemplate.PaperTemplateHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.invest.SheetStatusEnum;
import kd.fi.bcm.common.enums.papertemplate.PaperTemplateTypeEnum;

/**
 * Each instance is bound to one model, scenario, year and period. generatePaper writes sheets for
 * the orgs and templates given, saves them all in one call at the end, and returns one message per
 * sheet written or org skipped.
 */
public class InvPaperGenerateService {

    private final Long model;
    private final Long scene;
    private final Long year;
    private final Long period;
    /**
     * Defaults to true, so unless setInvestGenWay(false) is called, templateNumbers is ignored.
     */
    private boolean investGenWay = true;

    public InvPaperGenerateService(Long model, Long scene, Long year, Long period) {
        this.model = model;
        this.scene = scene;
        this.year = year;
        this.period = period;
    }

    /** True: papers of every investment elimination template for the orgs that invest; false: of the templates named. */
    public void setInvestGenWay(boolean investGenWay) {
        this.investGenWay = investGenWay;
    }

    public List<String> generatePaper(Set<Long> orgIds, Set<String> templateNumbers) {
        QFilter templateFilter = new QFilter("model", "=", model);
        if (investGenWay) {
            templateFilter.and("templatecatalog", "in", PaperTemplateHelper.findTmpCatalogIds(model, PaperTemplateTypeEnum.INVELIM));
        } else {
            templateFilter.and("number", "in", templateNumbers);
        }
        // Templates come back sorted by number, which sets the order of the sheets and messages
        // within each org.
        DynamicObjectCollection templates = QueryServiceHelper.query("bcm_papertemplate_inv", "id,number", templateFilter.toArray(), "number");
        List<String> messages = new ArrayList<>();
        List<DynamicObject> sheets = new ArrayList<>();
        for (Long orgId : orgIds) {
            // The org number is used only in the messages.
            String orgNumber = MemberReader.findEntityMemberById(model, orgId).getNumber();
            // Reads the org's holdings in the period as investor, ordered by investee number. Each
            // row becomes a map of investee.number, directratio and totalratio.
            List<Map<String, Object>> relations = QueryServiceHelper.query("bcm_invrelation", "investee.number,directratio,totalratio",
                    new QFilter("model", "=", model).and("scenario", "=", scene).and("year", "=", year).and("period", "=", period)
                            .and("investor", "=", orgId).toArray(), "investee.number").stream()
                    .map(DynamicObject::getValues).collect(Collectors.toList());
            // Only in invest mode is an org without holdings skipped with a message. In
            // named-template mode it still gets sheets, whose data is then the JSON of an empty
            // list, "[]".
            if (investGenWay && relations.isEmpty()) {
                messages.add(String.format(ResManager.loadKDString("组织%s没有投资关系，未生成底稿。", "InvPaperGenerateService_1",
                        "fi-bcm-business", new Object[0]), orgNumber));
                continue;
            }
            for (DynamicObject template : templates) {
                QFilter sheetFilter = new QFilter("model", "=", model).and("scenario", "=", scene).and("year", "=", year)
                        .and("period", "=", period).and("entity", "=", orgId).and("template", "=", template.getLong("id"));
                // A sheet already saved for this org and template in the period is left untouched
                // and yields no message, so a rerun only fills gaps. For example, two templates
                // where one sheet already exists give one new sheet.
                if (QueryServiceHelper.exists("bcm_invlimsheetentity", sheetFilter.toArray())) {
                    continue;
                }
                DynamicObject sheet = BusinessDataServiceHelper.newDynamicObject("bcm_invlimsheetentity");
                sheet.set("model", model);
                sheet.set("scenario", scene);
                sheet.set("year", year);
                sheet.set("period", period);
                sheet.set("entity", orgId);
                sheet.set("template", template.getLong("id"));
                sheet.set("from", SheetStatusEnum.STORAGE.status());
                // Every sheet of one org gets the same JSON text, built from the same relations
                // list.
                sheet.set("data", JSON.toJSONString(relations));
                sheets.add(sheet);
                messages.add(String.format(ResManager.loadKDString("组织%1$s生成底稿%2$s。", "InvPaperGenerateService_2",
                        "fi-bcm-business", new Object[0]), orgNumber, template.getString("number")));
            }
        }
        // Nothing reaches storage before this single save. When every org and template pair
        // already had a sheet, the array is empty.
        SaveServiceHelper.save(sheets.toArray(new DynamicObject[0]));
        return messages;
    }
}
