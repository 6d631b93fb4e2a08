/*
 * Maps short service names to fully qualified implementation class names and returns a proxied
 * instance for a requested name. A static initializer fills one shared map once, when the class is
 * initialized. getService then looks up the name in that map and passes the class name to
 * TypesContainer to get an instance. It wraps that instance with the same-package
 * ServiceProxyHelper before returning it. An unknown name ends in a RuntimeException instead of a
 * null result, and getServiceMap hands out the same map instance that getService reads.
 */
package kd.fi.bcm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.bcm.business.upgrade.AdjustRuleExprUpgradeService;
import kd.fi.bcm.business.upgrade.InvStructureUpgradeService;
import kd.fi.bcm.business.upgrade.adjust.AdjustLayoutPermUpgradeService;
import kd.fi.bcm.service.AdjustMsServiceImpl;
import kd.fi.bcm.service.AdjustWSMsgProcessServiceImpl;

/**
 * The class has only static members and no instance fields, so callers reach it as
 * ServiceFactoryImpl.getService(...) and no object of this class carries state.
 */
public class ServiceFactoryImpl {


    /**
     * Each key is the exact string a caller passes to getService, and each value is the class name
     * handed on to TypesContainer. String keys in a HashMap are compared exactly and
     * case-sensitively, so "adjustmsservice" would not find the "AdjustMsService" entry.
     * HashMap.put replaces an existing value, so if the same key were registered twice, only the
     * later class name would stay.
     */
    private static Map<String, String> serviceMap = new HashMap<>();


    static {
        // Entries written with a class literal are checked by the compiler, so renaming or moving
        // AdjustWSMsgProcessServiceImpl breaks the build instead of leaving a stale name behind.
        // The plain string entries that follow get no such check, and a typo in them goes
        // unnoticed at compile time.
        serviceMap.put("AdjustWSMsgProcessService", AdjustWSMsgProcessServiceImpl.class.getName());
        // A key need not match its implementation's simple name: "ConvertService" resolves to
        // ConvertMsServiceImpl. Callers must therefore pass the registered key, never a name
        // derived from the class.
        serviceMap.put("ConvertService", "kd.fi.bcm.service.ConvertMsServiceImpl");
        serviceMap.put("McDataCollectMsService", "kd.fi.bcm.service.McDataCollectMsServiceImpl");
        serviceMap.put("McCalculateMsService", "kd.fi.bcm.service.McCalculateMsServiceImpl");
        serviceMap.put("McConvertMsService", "kd.fi.bcm.service.McConvertMsServiceImpl");
        // "CslService" likewise points at CslMsServiceImpl. Renaming a key makes getService throw
        // for every caller still passing the old string. Changing only the value swaps which class
        // is resolved for that key.
        serviceMap.put("CslService", "kd.fi.bcm.service.CslMsServiceImpl");

        // These two entries follow the common pattern in which the class's simple name is the key
        // plus an Impl suffix, inside kd.fi.bcm.service.
        serviceMap.put("AifsMsService", "kd.fi.bcm.service.AifsMsServiceImpl");
        serviceMap.put("AcctGetDataService", "kd.fi.bcm.service.AcctGetDataServiceImpl");

        // The value must be a complete package-qualified name, because it is used as a class name.
        // A simple name such as "IntegrationMsServiceImpl" alone would not identify the class.
        serviceMap.put("IntegrationMsService", "kd.fi.bcm.service.IntegrationMsServiceImpl");
        serviceMap.put("ReportToVoucherMsService", "kd.fi.bcm.service.ReportToVoucherMsServiceImpl");


        // This entry and OpenFormService point into subpackages of kd.fi.bcm.service (report and
        // form). Moving an implementation between packages means editing its value here, because
        // nothing ties the string to the class.
        serviceMap.put("ReportService", "kd.fi.bcm.service.report.ReportServiceImpl");
        serviceMap.put("OpenFormService", "kd.fi.bcm.service.form.OpenFormServiceImpl");

        // The BI entries are plain string registrations. Adding a new service means adding one put
        // here with a unique key, and that key then becomes the public lookup name.
        serviceMap.put("BIReportFetchService", "kd.fi.bcm.service.BIReportFetchServiceImpl");
        serviceMap.put("BIModelService", "kd.fi.bcm.service.BIModelServiceImpl");
        serviceMap.put("BIReportTemplateService", "kd.fi.bcm.service.BIReportTemplateServiceImpl");
        serviceMap.put("AcctService", "kd.fi.bcm.service.AcctServiceImpl");

        // From here the keys again equal the class simple name minus Impl. Several puts leave out
        // the space after the comma, which has no effect on the stored strings.
        serviceMap.put("CalculateMsService", "kd.fi.bcm.service.CalculateMsServiceImpl");
        serviceMap.put("DimenMemberSyncMsService","kd.fi.bcm.service.DimenMemberSyncMsServiceImpl");
        serviceMap.put("BatchIntegrationMsService","kd.fi.bcm.service.BatchIntegrationMsServiceImpl");
        serviceMap.put("BatchEntryIntegrationMsService","kd.fi.bcm.service.BatchEntryIntegrationMsServiceImpl");
        serviceMap.put("BuildIntegrationSchemeMsService","kd.fi.bcm.service.BuildIntegrationSchemeMsServiceImpl");
        serviceMap.put("DataCollectMsService", "kd.fi.bcm.service.DataCollectMsServiceImpl");


        // Here the key equals the class simple name exactly, and the class lives in
        // kd.fi.bcm.business.upgrade rather than the service package. The lookup treats the "New"
        // ending as part of an opaque key.
        serviceMap.put("DataPermReportUpgradeServiceNew", "kd.fi.bcm.business.upgrade.DataPermReportUpgradeServiceNew");


        // Formula-link and flow-operation services resolve the same way as the others; only the
        // key spelling matters to getService.
        serviceMap.put("RefFormulaLinkMsService", "kd.fi.bcm.service.RefFormulaLinkMsServiceImpl");
        serviceMap.put("VFormulaLinkMsService", "kd.fi.bcm.service.VFormulaLinkMsServiceImpl");
        serviceMap.put("FlowOperateService","kd.fi.bcm.service.FlowOperateServiceImpl");
        serviceMap.put("MergeOperateMsService","kd.fi.bcm.service.MergeOperateMsServiceImpl");

        // 多维视图接口
        serviceMap.put("MultiFormService", "kd.fi.bcm.service.form.MultiFormServiceImpl");

        // The Epm and Epic keys resolve to classes whose names do not follow the key. For example,
        // "EpmDimensionService" maps to BcmDimensionService and "EpmSemanticService" to
        // SemanticServiceImpl, so searching the code for the key text alone will not find the
        // implementing class.
        serviceMap.put("EpmSemanticService", "kd.fi.bcm.service.SemanticServiceImpl");
        serviceMap.put("EpmDimensionService", "kd.fi.bcm.service.BcmDimensionService");
        serviceMap.put("EpmModelService", "kd.fi.bcm.service.BcmModelService");
        serviceMap.put("EpicSyncService", "kd.fi.bcm.service.BcmEpicSyncService");
        serviceMap.put("EpicEsSyncService", "kd.fi.bcm.service.BcmEpicEsSyncService");
        // These two keys map into kd.fi.bcm.biservice instead of kd.fi.bcm.service. The lookup
        // does not depend on package layout, because each value names its own package.
        serviceMap.put("IMDDService", "kd.fi.bcm.biservice.BcmBiServiceImpl");
        serviceMap.put("IKDMDDUIService", "kd.fi.bcm.biservice.BiUiServiceImpl");

        // "RpaReportTaskService", two lines below, maps to a class of the same simple name without
        // an Impl suffix, so the suffix cannot be assumed when locating an implementation.
        serviceMap.put("BCMToFSAMsService", "kd.fi.bcm.service.BCMToFSAMsServiceImpl");
        serviceMap.put("ReportPrintMsService", "kd.fi.bcm.service.ReportPrintMsServiceImpl");
        serviceMap.put("RpaReportTaskService", "kd.fi.bcm.service.RpaReportTaskService");


        // "InvestMsService" resolves to InvestMsServiceImpl, following the usual key-plus-Impl
        // shape.
        serviceMap.put("InvestMsService", "kd.fi.bcm.service.InvestMsServiceImpl");

        // 实体成员
        serviceMap.put("EntityMemberMsService", "kd.fi.bcm.service.EntityMemberMsServiceImpl");
        // 科目成员
        serviceMap.put("AccountMemberMsService", "kd.fi.bcm.service.AccountMemberMsServiceImpl");

        // 调整
        serviceMap.put("AdjustMsService", AdjustMsServiceImpl.class.getName());
        // Query, import and member services are registered by key only. The map does not record
        // which interface each class implements, so the Object returned by getService has to be
        // cast by the caller.
        serviceMap.put("OlapDataQueryMsService", "kd.fi.bcm.service.OlapDataQueryMsServiceImpl");
        serviceMap.put("DIMembMapImportMsService", "kd.fi.bcm.service.DIMembMapImportMsServiceImpl");
        serviceMap.put("MemberQueryMsService", "kd.fi.bcm.service.MemberQueryMsServiceImpl");
        //合并校验
        serviceMap.put("MergeChkService", "kd.fi.bcm.service.MergeChkServiceImpl");
        // The key "FIDMMsService" and its class keep the same upper-case spelling. Because lookups
        // are case-sensitive, "FidmMsService" would not match.
        serviceMap.put("FIDMMsService", "kd.fi.bcm.service.FIDMMsServiceImpl");
        // "EpbsBizCommonMsService" resolves to EpbsBizMsServiceImpl; the word "Common" appears
        // only in the key.
        serviceMap.put("EpbsBizCommonMsService", "kd.fi.bcm.service.EpbsBizMsServiceImpl");
        // 调整校验
        serviceMap.put("BcmAdjustChkService", "kd.fi.bcm.service.BcmAdjustChkServiceImpl");

        // 分析报告
        serviceMap.put("AnalysisService", "kd.fi.bcm.service.analysis.AnalysisServiceImpl");

        // 成员F7
        serviceMap.put("MemberF7Service", "kd.fi.bcm.service.member.MemberF7ServiceImpl");
        // "CheckMsService" and "MergeChkService" above are separate keys for separate classes.
        // Requesting one never yields the other.
        serviceMap.put("CheckMsService", "kd.fi.bcm.service.CheckMsServiceImpl");
        // 一键合并
        serviceMap.put("MergeAllInOneMsService", "kd.fi.bcm.service.MergeAllInOneMsServiceImpl");
        // 成员参考属性
        serviceMap.put("BcmRefPropertyMemberService", "kd.fi.bcm.service.BcmRefPropertyMemberService");

        // 动态计算升级服务
        serviceMap.put("DynComputingUpgradeService", "kd.fi.bcm.business.upgrade.DynComputingUpgradeService");
        // From roughly this point most entries are upgrade services under
        // kd.fi.bcm.business.upgrade. They share the map with the runtime services, so their keys
        // must not collide with any runtime key.
        serviceMap.put("ConfigUpgradeService", "kd.fi.bcm.business.upgrade.ConfigUpgradeService");
        // The key "BizRuleCatalogUpgradeService" resolves to BizRuleUpgradeService; the "Catalog"
        // part exists only in the key.
        serviceMap.put("BizRuleCatalogUpgradeService", "kd.fi.bcm.business.upgrade.BizRuleUpgradeService");

        //流程管理成员升级
        serviceMap.put("ProcessMemberUpgradeService", "kd.fi.bcm.business.upgrade.ProcessMemberUpgradeService");

        // 专项转换公式升级
        serviceMap.put("SpecialCvtFormulaUpgradeService", "kd.fi.bcm.business.upgrade.SpecialCvtFormulaUpgradeService");

        //合并方案升级
        serviceMap.put("RptCslSchemeUpgradeService", "kd.fi.bcm.business.upgrade.RptCslSchemeUpgradeService");

        // The key and the class simple name are identical for this and most upgrade entries below.
        // Editing one without the other leaves a key that no longer matches its class name, which
        // the lookup tolerates, but that makes the code harder to search.
        serviceMap.put("ATNoneUpgradeService", "kd.fi.bcm.business.upgrade.ATNoneUpgradeService");
        //科目成员升级
        serviceMap.put("AccountMemberUpgradeService", "kd.fi.bcm.business.upgrade.AccountMemberUpgradeService");
        // 调整模板升级
        serviceMap.put("AdjustTemplateUpgradeService", "kd.fi.bcm.business.upgrade.AdjustTemplateUpgradeService");

        //汇率转换法
        serviceMap.put("ChangetypeRateCvtUpgradeService", "kd.fi.bcm.business.upgrade.ChangetypeRateCvtUpgradeService");

        // Each upgrade entry is an independent mapping. Nothing in this class orders them or runs
        // them; it only resolves one name at a time when asked.
        serviceMap.put("AudittrailUpgradeService", "kd.fi.bcm.business.upgrade.AudittrailUpgradeService");

        // 科目乘子
        serviceMap.put("AccountMulUpgradeService", "kd.fi.bcm.business.upgrade.AccountMulUpgradeService");
        // 汇率合并方案
        serviceMap.put("RateCslSchemeUpgradeService", "kd.fi.bcm.business.upgrade.RateCslSchemeUpgradeService");

        // 组织多币别属性
        serviceMap.put("OrgCurrencyUpgradeService", "kd.fi.bcm.business.upgrade.OrgCurrencyUpgradeService");
        // 分配校验
        serviceMap.put("ChkAllocUpgradeService", "kd.fi.bcm.business.upgrade.ChkAllocUpgradeService");
        // The trailing digit is part of the key. No entry named "ModelPermUpgradeService" without
        // it exists here, so that name would make getService throw.
        serviceMap.put("ModelPermUpgradeService1", "kd.fi.bcm.business.upgrade.ModelPermUpgradeService1");
        serviceMap.put("RptModelPermUpgradeService1", "kd.fi.bcm.business.upgrade.RptModelPermUpgradeService1");
        serviceMap.put("DiModelPermUpgradeService1", "kd.fi.bcm.business.upgrade.DiModelPermUpgradeService1");
        // 合并校验权限升级
        serviceMap.put("CheckPermUpgradeService", "kd.fi.bcm.business.upgrade.CheckPermUpgradeService");
        // 平台权限升级
        serviceMap.put("PlatformPermUpgradeService", "kd.fi.bcm.business.upgrade.PlatformPermUpgradeService");
        // The investment-relation upgrade entries use the same package as the rest and are fetched
        // individually by key.
        serviceMap.put("InvrelationUpgradeService", "kd.fi.bcm.business.upgrade.InvrelationUpgradeService");
        serviceMap.put("InvElimRuleExprUpgradeService", "kd.fi.bcm.business.upgrade.InvElimRuleExprUpgradeService");
        serviceMap.put("InvShareRelaUpgradeService", "kd.fi.bcm.business.upgrade.InvShareRelaUpgradeService");
        // 投资模板升级
        serviceMap.put("InvSheetTemplateUpgradeService", "kd.fi.bcm.business.upgrade.InvSheetTemplateUpgradeService");
        // 投资公共分录升级
        serviceMap.put("CommonEntryUpgradeService", "kd.fi.bcm.business.upgrade.CommonEntryUpgradeService");

        // The permission-related upgrade entries here resolve like the others. Adding a similar
        // one means choosing a key that is not already present, or its value would replace the
        // earlier class name.
        serviceMap.put("ShareOrgPermUpgradeService", "kd.fi.bcm.business.upgrade.ShareOrgPermUpgradeService");
        serviceMap.put("PermExtendUpgradeService", "kd.fi.bcm.business.upgrade.PermExtendUpgradeService");

        //投资变动方式升级
        serviceMap.put("InvChangeTypeUpgradeService", "kd.fi.bcm.business.upgrade.InvChangeTypeUpgradeService");

        // 公式多维视图对应
        serviceMap.put("FormulaViewUpgradeService", "kd.fi.bcm.business.upgrade.FormulaViewUpgradeService");

        // Entries separated by blank lines are in no way grouped in the map. A HashMap keeps no
        // insertion order, so iterating getServiceMap does not reproduce the order of these puts.
        serviceMap.put("InvEquvScaleUpgradeService", "kd.fi.bcm.business.upgrade.InvEquvScaleUpgradeService");
        serviceMap.put("ClearLogUpgradeService", "kd.fi.bcm.business.upgrade.ClearLogUpgradeService");
        serviceMap.put("CheckTemplatePermUpgradeService", "kd.fi.bcm.business.upgrade.CheckTemplatePermUpgradeService");
        serviceMap.put("FormReportUpgradeService", "kd.fi.bcm.business.upgrade.FormReportUpgradeService");

        // "ConvertUpgradeService" and "ConvertService" are distinct keys. The first resolves to an
        // upgrade class and the second to the runtime ConvertMsServiceImpl.
        serviceMap.put("ConvertUpgradeService", "kd.fi.bcm.business.upgrade.ConvertUpgradeService");

        serviceMap.put("MergeControlUpgradeService","kd.fi.bcm.business.upgrade.MergeControlUpgradeService");

        // "UserDefineConvertFormulaAddIdService" does not end in "UpgradeService", yet it lives in
        // the upgrade package. The key suffix does not decide where a class lives.
        serviceMap.put("UserDefineConvertFormulaAddIdService", "kd.fi.bcm.business.upgrade.UserDefineConvertFormulaAddIdService");
        serviceMap.put("InvShareRelaIsControlUpgradeService", "kd.fi.bcm.business.upgrade.InvShareRelaIsControlUpgradeService");
        serviceMap.put("FuncPermReportUpgradeService", "kd.fi.bcm.business.upgrade.FuncPermReportUpgradeService");
        serviceMap.put("UnionPermReportUpgradeService", "kd.fi.bcm.business.upgrade.UnionPermReportUpgradeService");
        // The period-setting entries are five separate keys for five classes. Each must be
        // requested by its own full name.
        serviceMap.put("PeriodSettingSearchUpgradeService", "kd.fi.bcm.business.upgrade.PeriodSettingSearchUpgradeService");
        serviceMap.put("PeriodSettingOpendataperiodUpgradeService", "kd.fi.bcm.business.upgrade.PeriodSettingOpendataperiodUpgradeService");
        serviceMap.put("PeriodSettingOpenadjustperiodUpgradeService", "kd.fi.bcm.business.upgrade.PeriodSettingOpenadjustperiodUpgradeService");
        serviceMap.put("PeriodSettingClosedataperiodUpgradeService", "kd.fi.bcm.business.upgrade.PeriodSettingClosedataperiodUpgradeService");
        serviceMap.put("PeriodSettingCloseadjustperiodUpgradeService", "kd.fi.bcm.business.upgrade.PeriodSettingCloseadjustperiodUpgradeService");

        //成员权限-授权分发
        serviceMap.put("MemberPermDistributeUpgradeService", "kd.fi.bcm.business.upgrade.MemberPermDistributeUpgradeService");
        // The member-permission query entry stands alone as one key-to-class pair, like the
        // distribution entry just before it.
        serviceMap.put("MemberPermQueryUpgradeService", "kd.fi.bcm.business.upgrade.MemberPermQueryUpgradeService");
        //新增成员权限
        serviceMap.put("AuthDataAddUpgradeService", "kd.fi.bcm.business.upgrade.AuthDataAddUpgradeService");
        //成员权限-查询
        serviceMap.put("AuthDataQueryUpgradeService", "kd.fi.bcm.business.upgrade.AuthDataQueryUpgradeService");
        //成员权限-保存
        serviceMap.put("AuthDataSaveUpgradeService", "kd.fi.bcm.business.upgrade.AuthDataSaveUpgradeService");
        //权限类-新增
        serviceMap.put("PermissionClassAddUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassAddUpgradeService");
        //权限类-删除
        serviceMap.put("PermissionClassDeleteUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassDeleteUpgradeService");
        //权限类-编辑
        serviceMap.put("PermissionClassModifyUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassModifyUpgradeService");
        //权限类-查询
        serviceMap.put("PermissionClassQueryUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassQueryUpgradeService");
        //权限类-新增校验状态
        serviceMap.put("PermissionClassAddCheckStatusUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassAddCheckStatusUpgradeService");
        //权限类-新增操作权限
        serviceMap.put("PermissionClassAddTaskActPermUpgradeService1", "kd.fi.bcm.business.upgrade.PermissionClassAddTaskActPermUpgradeService1");
        //权限类-新增操作权限
        serviceMap.put("PermissionClassAddTaskActPermUpgradeService2", "kd.fi.bcm.business.upgrade.PermissionClassAddTaskActPermUpgradeService2");
        //权限类-新增操作权限
        serviceMap.put("PermissionClassAddTaskActPermUpgradeService3", "kd.fi.bcm.business.upgrade.PermissionClassAddTaskActPermUpgradeService3");
        //权限类-新增操作权限
        serviceMap.put("PermissionClassAddTaskActPermUpgradeService4", "kd.fi.bcm.business.upgrade.PermissionClassAddTaskActPermUpgradeService4");
        // The two log-list entries differ only by their Function/Data prefix. Mixing them up in a
        // caller resolves the wrong upgrade class without any error.
        serviceMap.put("FunctionPermLogListNewUpgradeService", "kd.fi.bcm.business.upgrade.FunctionPermLogListNewUpgradeService");
        serviceMap.put("DataPermLogListNewUpgradeService", "kd.fi.bcm.business.upgrade.DataPermLogListNewUpgradeService");

        // The integration, extended-model and OLAP data-source upgrade entries are plain string
        // registrations. A typo in any value shows up only when that key is requested.
        serviceMap.put("IntegrationPermUpgradeService", "kd.fi.bcm.business.upgrade.IntegrationPermUpgradeService");
        serviceMap.put("ExtendsModelUpgradeService", "kd.fi.bcm.business.upgrade.ExtendsModelUpgradeService");
        serviceMap.put("ExtModelFieldUpgradeService", "kd.fi.bcm.business.upgrade.ExtModelFieldUpgradeService");
        serviceMap.put("OlapDataSourceUpgradeService", "kd.fi.bcm.business.upgrade.OlapDataSourceUpgradeService");
        serviceMap.put("AddExtendPreDataUpgradeService", "kd.fi.bcm.business.upgrade.AddExtendPreDataUpgradeService");
        serviceMap.put("RptadjustOlapOrgUpgradeService", "kd.fi.bcm.business.upgrade.RptadjustOlapOrgUpgradeService");
        serviceMap.put("AdjustPeriodUpgradeService", "kd.fi.bcm.business.upgrade.AdjustPeriodUpgradeService");
        serviceMap.put("InvTemplateDistributeUpgradeService", "kd.fi.bcm.business.upgrade.InvTemplateDistributeUpgradeService");
        serviceMap.put("AddModelFilterMetaDataUpgradeService", "kd.fi.bcm.business.upgrade.AddModelFilterMetaDataUpgradeService");
        serviceMap.put("ChkVTxtUpgradeService", "kd.fi.bcm.business.upgrade.ChkVTxtUpgradeService");

        // "OlapDsEncryTypeChangeUpgradeService" is used exactly as spelled. The key must be passed
        // with the same spelling for the lookup to succeed.
        serviceMap.put("OlapDsEncryTypeChangeUpgradeService", "kd.fi.bcm.business.upgrade.OlapDsEncryTypeChangeUpgradeService");
        serviceMap.put("AddModelFilterMetaData2UpgradeService", "kd.fi.bcm.business.upgrade.AddModelFilterMetaData2UpgradeService");

        // "AddModelFilterUpgradeService" sits next to the MetaData and MetaData2 variants above.
        // All three are distinct keys for distinct classes.
        serviceMap.put("AddModelFilterUpgradeService", "kd.fi.bcm.business.upgrade.AddModelFilterUpgradeService");
        serviceMap.put("MergeControlDataUpgradeService", "kd.fi.bcm.business.upgrade.MergeControlDataUpgradeService");
        serviceMap.put("CheckTmplPeriodUpgradeService", "kd.fi.bcm.business.upgrade.CheckTmplPeriodUpgradeService");
        serviceMap.put("CheckTmplDataSortRuleUpgradeService", "kd.fi.bcm.business.upgrade.CheckTmplDataSortRuleUpgradeService");
        serviceMap.put("CheckLinkAdjustUpgradeService", "kd.fi.bcm.business.upgrade.CheckLinkAdjustUpgradeService");
        serviceMap.put("CheckTmplDiffTypeUpgradeService", "kd.fi.bcm.business.upgrade.CheckTmplDiffTypeUpgradeService");
        serviceMap.put("CheckLayoutBalanceUpgradeService", "kd.fi.bcm.business.upgrade.CheckLayoutBalanceUpgradeService");
        // This value uses the imported InvStructureUpgradeService class literal, so it always
        // equals that class's compiled full name.
        serviceMap.put("InvStructureUpgradeService", InvStructureUpgradeService.class.getName());
        serviceMap.put("InvShareCaseUpgradeService", "kd.fi.bcm.business.upgrade.InvShareCaseUpgradeService");
        // The report-template list entries (add, common edit, edit, delete, move) are five
        // independent mappings, each with key equal to class simple name.
        serviceMap.put("RptTemplateListAddUpgradeService", "kd.fi.bcm.business.upgrade.RptTemplateListAddUpgradeService");
        serviceMap.put("RptCommonTemplateListEditUpgradeService", "kd.fi.bcm.business.upgrade.RptCommonTemplateListEditUpgradeService");
        serviceMap.put("RptTemplateListEditUpgradeService", "kd.fi.bcm.business.upgrade.RptTemplateListEditUpgradeService");
        serviceMap.put("RptTemplateListDeleteUpgradeService", "kd.fi.bcm.business.upgrade.RptTemplateListDeleteUpgradeService");
        serviceMap.put("RptTemplateListMoveUpgradeService", "kd.fi.bcm.business.upgrade.RptTemplateListMoveUpgradeService");
        serviceMap.put("SchemePermissionAddUpgradeService", "kd.fi.bcm.business.upgrade.SchemePermissionAddUpgradeService");

        // The key starts with "IS" in capitals. Lookups must keep that exact case.
        serviceMap.put("ISSchemeExtendsTableUpgradeService", "kd.fi.bcm.business.upgrade.ISSchemeExtendsTableUpgradeService");

        serviceMap.put("RptAuditVisibleItem2RoleUpgradeService", "kd.fi.bcm.business.upgrade.RptAuditVisibleItem2RoleUpgradeService");

        serviceMap.put("InvChangeTypeLUpgradeService", "kd.fi.bcm.business.upgrade.InvChangeTypeLUpgradeService");

        // "DataSourceUpgradeService" is a different key from the EPBS
        // "EpbsDataSourceUpgradeService" registered further down. Each resolves to its own
        // package.
        serviceMap.put("DataSourceUpgradeService", "kd.fi.bcm.business.upgrade.DataSourceUpgradeService");
        serviceMap.put("MergeLogPermUpgradeService", "kd.fi.bcm.business.upgrade.MergeLogPermUpgradeService");
        serviceMap.put("PaperTemplateUpgradeService", "kd.fi.bcm.business.upgrade.PaperTemplateUpgradeService");
        serviceMap.put("InvSheetTemplateProcessUpgradeService", "kd.fi.bcm.business.upgrade.InvSheetTemplateProcessUpgradeService");
        serviceMap.put("ModelAdminPermDir2RoleUpgradeService", "kd.fi.bcm.business.upgrade.ModelAdminPermDir2RoleUpgradeService");
        serviceMap.put("RptModelAdminPermDir2RoleUpgradeService", "kd.fi.bcm.business.upgrade.RptModelAdminPermDir2RoleUpgradeService");
        serviceMap.put("FarModelAdminPermDir2RoleUpgradeService", "kd.fi.bcm.business.upgrade.FarModelAdminPermDir2RoleUpgradeService");
        serviceMap.put("FidmModelAdminPermDir2RoleUpgradeService", "kd.fi.bcm.business.upgrade.FidmModelAdminPermDir2RoleUpgradeService");
        // This entry also uses an imported class literal, AdjustRuleExprUpgradeService, so a
        // rename is caught at compile time.
        serviceMap.put("AdjustRuleExprUpgradeService", AdjustRuleExprUpgradeService.class.getName());
        serviceMap.put("InvTemplateRelationTypeUpgradeService", "kd.fi.bcm.business.upgrade.InvTemplateRelationTypeUpgradeService");
        serviceMap.put("MergeSumPermUpgradeService", "kd.fi.bcm.business.upgrade.MergeSumPermUpgradeService");
        serviceMap.put("InvestTemplatePermUpgradeService", "kd.fi.bcm.business.upgrade.InvestTemplatePermUpgradeService");
        serviceMap.put("EnumValueDseqUpgradeService", "kd.fi.bcm.business.upgrade.EnumValueDseqUpgradeService");
        serviceMap.put("DimIntroAndSetMappingUpgradeService", "kd.fi.bcm.business.upgrade.DimIntroAndSetMappingUpgradeService");
        // The permission-class entries keep the "PermissionClass" prefix in both key and class
        // name, consistent with the earlier numbered permission-class entries.
        serviceMap.put("PermissionClassAddRateFormulaUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassAddRateFormulaUpgradeService");
        serviceMap.put("AccountOffsetUpgradeService", "kd.fi.bcm.business.upgrade.AccountOffsetUpgradeService");
        serviceMap.put("ThirdDataCenterUpgradeService", "kd.fi.bcm.business.upgrade.ThirdDataCenterUpgradeService");
        serviceMap.put("RuleHelpItemUpgradeService", "kd.fi.bcm.business.upgrade.RuleHelpItemUpgradeService");
        serviceMap.put("RuleInternalIdUpgradeService", "kd.fi.bcm.business.upgrade.RuleInternalIdUpgradeService");
        serviceMap.put("RptOlapOrgUpgradeService", "kd.fi.bcm.business.upgrade.RptOlapOrgUpgradeService");
        serviceMap.put("ModelPermEaDataUpgradeService", "kd.fi.bcm.business.upgrade.ModelPermEaDataUpgradeService");
        serviceMap.put("RptModelPermEaDataUpgradeService", "kd.fi.bcm.business.upgrade.RptModelPermEaDataUpgradeService");
        serviceMap.put("PermissionClassAddMergeReminderUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassAddMergeReminderUpgradeService");
        serviceMap.put("TemplateScenarioUpgradeService", "kd.fi.bcm.business.upgrade.TemplateScenarioUpgradeService");
        serviceMap.put("LinkAdjustScenarioUpgradeService", "kd.fi.bcm.business.upgrade.LinkAdjustScenarioUpgradeService");
        serviceMap.put("DimAddUpdatePermUpgradeService", "kd.fi.bcm.business.upgrade.DimAddUpdatePermUpgradeService");
        serviceMap.put("DimAddUpdatePermRptUpgradeService", "kd.fi.bcm.business.upgrade.DimAddUpdatePermRptUpgradeService");
        serviceMap.put("DimCslEditPermUpgradeService", "kd.fi.bcm.business.upgrade.DimCslEditPermUpgradeService");
        serviceMap.put("DimCslEditPermRptUpgradeService", "kd.fi.bcm.business.upgrade.DimCslEditPermRptUpgradeService");
        serviceMap.put("DiDetailPermUpgradeService", "kd.fi.bcm.business.upgrade.DiDetailPermUpgradeService");
        serviceMap.put("ConfigCM045UpgradeService", "kd.fi.bcm.business.upgrade.ConfigCM045UpgradeService");

        // The investment-permission upgrades are registered as separate keys with word suffixes
        // (Two, Three, Four). Each resolves to its own class.
        serviceMap.put("InvestPermUpgradeService", "kd.fi.bcm.business.upgrade.InvestPermUpgradeService");
        // "IntegrationPermUpgradeTowService" is used as it stands; its key and value are spelled
        // alike, so callers must match that spelling.
        serviceMap.put("IntegrationPermUpgradeTowService", "kd.fi.bcm.business.upgrade.IntegrationPermUpgradeTowService");
        serviceMap.put("IntegrationPermUpgradeThreeService", "kd.fi.bcm.business.upgrade.IntegrationPermUpgradeThreeService");
        serviceMap.put("InvestPermUpgradeTwoService", "kd.fi.bcm.business.upgrade.InvestPermUpgradeTwoService");

        serviceMap.put("InvestPermUpgradeThreeService", "kd.fi.bcm.business.upgrade.InvestPermUpgradeThreeService");

        serviceMap.put("InvestPermUpgradeFourService", "kd.fi.bcm.business.upgrade.InvestPermUpgradeFourService");

        serviceMap.put("MergeContributionPermUpgradeService", "kd.fi.bcm.business.upgrade.MergeContributionPermUpgradeService");

        // "BillParamUpgrade" has no Service suffix in either key or class name. Nothing in this
        // factory enforces a naming convention.
        serviceMap.put("BillParamUpgrade", "kd.fi.bcm.business.upgrade.BillParamUpgrade");

        serviceMap.put("InvStructureNotOpenMergeInfoUpgradeService", "kd.fi.bcm.business.upgrade.InvStructureNotOpenMergeInfoUpgradeService");

        serviceMap.put("InvTemplateMcAndIcUpgradeService", "kd.fi.bcm.business.upgrade.InvTemplateMcAndIcUpgradeService");
        serviceMap.put("InvChangeCaseScenarioUpgradeService", "kd.fi.bcm.business.upgrade.InvChangeCaseScenarioUpgradeService");


        // The user-task export permission entry follows the PermissionClassAdd... pattern and
        // resolves by exact key like the others.
        serviceMap.put("PermissionClassAddUserTaskExportUpgradeService", "kd.fi.bcm.business.upgrade.PermissionClassAddUserTaskExportUpgradeService");
        serviceMap.put("MemReferReportUpgradeService", "kd.fi.bcm.business.upgrade.MemReferReportUpgradeService");
        serviceMap.put("RpaStartAndLogPermUpgradeService", "kd.fi.bcm.business.upgrade.RpaStartAndLogPermUpgradeService");
        serviceMap.put("ConvertDiffScenesUpgradeService", "kd.fi.bcm.business.upgrade.ConvertDiffScenesUpgradeService");
        serviceMap.put("OrgCodeUpgradeService", "kd.fi.bcm.business.upgrade.OrgCodeUpgradeService");
        serviceMap.put("InvChangeTypeResetUpgradeService", "kd.fi.bcm.business.upgrade.InvChangeTypeResetUpgradeService");
        serviceMap.put("ClearAppCacheUpgradeService", "kd.fi.bcm.business.upgrade.ClearAppCacheUpgradeService");
        serviceMap.put("DocumentUpgradeService", "kd.fi.bcm.business.upgrade.DocumentUpgradeService");

        // "SceneCslschemeUpgradeService" differs in case from "RptCslSchemeUpgradeService" in the
        // "scheme" part. Each must be requested with its own casing.
        serviceMap.put("SceneCslschemeUpgradeService", "kd.fi.bcm.business.upgrade.SceneCslschemeUpgradeService");

        serviceMap.put("EaDataPushUpgradeService", "kd.fi.bcm.business.upgrade.EaDataPushUpgradeService");

        serviceMap.put("InvRltEffectTempUpgradeService", "kd.fi.bcm.business.upgrade.InvRltEffectTempUpgradeService");

        serviceMap.put("EnumItemSeqUpgradeService", "kd.fi.bcm.business.upgrade.EnumItemSeqUpgradeService");

        serviceMap.put("DiMemberMappingSeqUpgradeService", "kd.fi.bcm.business.upgrade.DiMemberMappingSeqUpgradeService");

        serviceMap.put("AdjustDetailLogUpgradeService", "kd.fi.bcm.business.upgrade.AdjustDetailLogUpgradeService");
        // "DispatchDecouplingIntegrationUpgradeService" is registered without a space after the
        // comma. The key and value strings are unaffected.
        serviceMap.put("DispatchDecouplingIntegrationUpgradeService","kd.fi.bcm.business.upgrade.DispatchDecouplingIntegrationUpgradeService");

        // 调整互斥锁权限升级
        serviceMap.put("AdjustMutexLockPermUpgradeService", "kd.fi.bcm.business.upgrade.AdjustMutexLockPermUpgradeService");

        //EPBS模型升级
        serviceMap.put("EpbsModelUpgradeService", "kd.fi.bcm.business.upgrade.epbs.EpbsModelUpgradeService");
        //EPBS数据源升级
        serviceMap.put("EpbsDataSourceUpgradeService", "kd.fi.bcm.business.upgrade.epbs.EpbsDataSourceUpgradeService");
        // The EPBS upgrade classes live in the kd.fi.bcm.business.upgrade.epbs subpackage, so
        // their values carry that extra package segment.
        serviceMap.put("EpbsParamSetUpgradeService", "kd.fi.bcm.business.upgrade.epbs.EpbsParamSetUpgradeService");
        // EPBS查看olap日志权限迁移
        serviceMap.put("EpbsOlapTraceLogUpgradeService", "kd.fi.bcm.business.upgrade.epbs.EpbsOlapTraceLogUpgradeService");

        // "DispatchParamUpgradeService" resolves in the main upgrade package, not the epbs
        // subpackage used by the entries just above.
        serviceMap.put("DispatchParamUpgradeService", "kd.fi.bcm.business.upgrade.DispatchParamUpgradeService");

        //处理合并状态的相关字段
        serviceMap.put("MergeStatusUpgradeService", "kd.fi.bcm.business.upgrade.MergeStatusUpgradeService");
        //处理合并校验状态的相关字段
        serviceMap.put("ChkStatusUpgradeService", "kd.fi.bcm.business.upgrade.ChkStatusUpgradeService");

        // "NgmodelUpgradeService" is used exactly as spelled, with a lower-case "model".
        serviceMap.put("NgmodelUpgradeService", "kd.fi.bcm.business.upgrade.NgmodelUpgradeService");

        serviceMap.put("DocumentAttachedUpgradeService", "kd.fi.bcm.business.upgrade.DocumentAttachedUpgradeService");

        serviceMap.put("ExchangeRateFieldSettingUpgradeService", "kd.fi.bcm.business.upgrade.ExchangeRateFieldSettingUpgradeService");

        // The adjustment operation and batch-export permission upgrades are separate keys, each
        // resolving to its own class.
        serviceMap.put("AdjustOperationPermUpgradeService", "kd.fi.bcm.business.upgrade.AdjustOperationPermUpgradeService");
        serviceMap.put("AdjustBatchExportPermUpgradeService", "kd.fi.bcm.business.upgrade.AdjustBatchExportPermUpgradeService");
        // [派发抽取]
        serviceMap.put("DispatchDataExtractUpgradeService", "kd.fi.bcm.business.upgrade.DispatchDataExtractUpgradeService");

        // The carry-year setting entries come as a base key and an "Rpt" variant. The latter is a
        // different class, not a flag on the first.
        serviceMap.put("CarryYearSettingPermUpgradeService", "kd.fi.bcm.business.upgrade.CarryYearSettingPermUpgradeService");
        serviceMap.put("CarryYearSettingPermRptUpgradeService", "kd.fi.bcm.business.upgrade.CarryYearSettingPermRptUpgradeService");

        // 动态归属组织升级
        serviceMap.put("AdjustBelongOrgUpgradeService", "kd.fi.bcm.business.upgrade.adjust.AdjustBelongOrgUpgradeService");
        // "AdjustBelongOrgUpgradeService", on the line above, points into the upgrade.adjust
        // subpackage, while this entry and the ones that follow sit in the main upgrade package.
        serviceMap.put("IsDataSourcePermUpgradeService", "kd.fi.bcm.business.upgrade.IsDataSourcePermUpgradeService");

        serviceMap.put("BcmFarPivotPermUpgradeService", "kd.fi.bcm.business.upgrade.BcmFarPivotPermUpgradeService");

        serviceMap.put("DataQueryAnalyticsPermUpgradeService", "kd.fi.bcm.business.upgrade.DataQueryAnalyticsPermUpgradeService");

        serviceMap.put("StandingBookPermUpgradeService", "kd.fi.bcm.business.upgrade.StandingBookPermUpgradeService");

        serviceMap.put("CarryYearSettingAuthUpgradeService", "kd.fi.bcm.business.upgrade.CarryYearSettingAuthUpgradeService");
        // This value points into the upgrade.wfsevent subpackage. The key carries no hint of that
        // package.
        serviceMap.put("WFSEventSubscriptionUpgradeService", "kd.fi.bcm.business.upgrade.wfsevent.WFSEventSubscriptionUpgradeService");
        // This value comes from the class literal imported from upgrade.adjust, which keeps the
        // key tied to that compiled class.
        serviceMap.put("AdjustLayoutPermUpgradeService", AdjustLayoutPermUpgradeService.class.getName());
        serviceMap.put("ChkStageUpgradeService", "kd.fi.bcm.business.upgrade.ChkStageUpgradeService");
        // 规则配置 - 维度分配
        serviceMap.put("BizRuleDistributionUpgradeService", "kd.fi.bcm.business.upgrade.BizRuleDistributionUpgradeService");
        // The dimension-scheme and IC-version upgrade entries are plain strings, registered one
        // key per class.
        serviceMap.put("DimSchemeUpgradeService", "kd.fi.bcm.business.upgrade.DimSchemeUpgradeService");
        serviceMap.put("ICVersionUpgradeService", "kd.fi.bcm.business.upgrade.ICVersionUpgradeService");
        // 模板名称同步
        serviceMap.put("TemplateNameUpgradeService", "kd.fi.bcm.business.upgrade.TemplateNameUpgradeService");

        // The unit-test services from kd.fi.bcm.unittest.service are registered in the same map as
        // the production services, so getService returns them by name like any other entry.
        serviceMap.put("ImportModelUnitTestService", "kd.fi.bcm.unittest.service.ImportModelUnitTestService");
        serviceMap.put("PresetExecutionTaskDataService", "kd.fi.bcm.unittest.service.PresetExecutionTaskDataService");
    }

    /**
     * Resolves a registered name to an implementation instance. It looks up the class name, fails
     * fast if none is registered, and otherwise returns the proxied instance as a plain Object
     * that the caller must cast.
     */
    public static Object getService(String serviceName) {
        // HashMap.get returns null both for an unregistered name and for a null serviceName,
        // because no null key is ever stored. Both cases take the exception branch below.
        String className = serviceMap.get(serviceName);
        if ( className == null ) {
            // Loads the message through ResManager with its default text, the key
            // "ServiceFactoryImpl_0", the resource group "fi-bcm-mservice" and no arguments, then
            // String.format fills %s with the requested name. For getService("NoSuch"), the
            // message starts with "NoSuch", and for a null name it starts with "null".
            // RuntimeException is unchecked, so callers are not forced to catch it.
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。", "ServiceFactoryImpl_0", "fi-bcm-mservice", new Object[0]), serviceName));
        }
        // Obtains the instance for className from TypesContainer first and only then wraps it with
        // ServiceProxyHelper.proxyService, so the caller receives the wrapped object rather than
        // the raw instance.
        return ServiceProxyHelper.proxyService(TypesContainer.getOrRegisterSingletonInstance(className));
    }

    /**
     * Returns the live static map, not a copy. Adding, replacing or removing an entry through the
     * returned reference changes what later getService calls resolve.
     */
    public static Map<String, String> getServiceMap() {
        return serviceMap;
    }
}
