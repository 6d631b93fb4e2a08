/*
 * Writes one bcm_datacollectrecord for each org/template pair of a DCContext, all stamped with one
 * time taken at the start of the run. With reCollect set, the existing rows of each pair for the
 * same model, scenario, year and period are deleted just before its new row is saved.
 */
package kd.fi.bcm.spread.datacollect;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the data collection engine, which runs the templates' fetch formulas for each org
 * and writes the results to the cube. This one records, for each org and template of the context,
 * a collect row (bcm_datacollectrecord); a re-collection replaces the earlier row.
 */
public class DataCollectService {

    private static final String RECORD = "bcm_datacollectrecord";

    private final DCContext ctx;

    public DataCollectService(DCContext ctx) {
        this.ctx = ctx;
    }

    public void excute() {
        // Taken once, so every record of a run carries the same collecttime however long the loop
        // takes.
        Date now = new Date();
        ctx.getOrgTemplates().forEach((orgId, templateId) -> {
            QFilter filter = new QFilter("model", "=", ctx.getModel().getId()).and("scenario", "=", ctx.getScenario().getId())
                    .and("year", "=", ctx.getYear().getId()).and("period", "=", ctx.getPeriod().getId())
                    .and("org", "=", orgId).and("template", "=", templateId);
            // Without reCollect nothing is deleted, so repeating a run adds a second row for the
            // same pair.
            if (ctx.isReCollect()) {
                DeleteServiceHelper.delete(RECORD, filter.toArray());
            }
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD);
            record.set("model", ctx.getModel().getId());
            record.set("scenario", ctx.getScenario().getId());
            record.set("year", ctx.getYear().getId());
            record.set("period", ctx.getPeriod().getId());
            record.set("org", orgId);
            record.set("template", templateId);
            record.set("collecttime", now);
            // Deletes and saves happen per pair rather than in one batch, so a failure partway
            // leaves the earlier pairs already written.
            SaveServiceHelper.save(new DynamicObject[] {record});
        });
    }
}
