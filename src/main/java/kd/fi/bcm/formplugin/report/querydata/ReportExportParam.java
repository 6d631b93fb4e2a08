package kd.fi.bcm.formplugin.report.querydata;

/**
 * What report data to export; the same choices as a row-data query.
 */
public class ReportExportParam extends ReportRowDataQueryParam {
}
