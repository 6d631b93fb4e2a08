/*
 * Drives the batch integration service through execute with number-keyed parameters and reads
 * which org and scheme pairs were submitted from bcm_integrateexeclog rows. Accepted runs return
 * true; every refusal is a KDBizException whose message the tests compare.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.EntityStore;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.ServiceFactoryImpl;

class BatchEntryIntegrationMsServiceTest {

    private final BatchEntryIntegrationMsService service =
            (BatchEntryIntegrationMsService) ServiceFactoryImpl.getService("BatchEntryIntegrationMsService");

    @BeforeEach
    void loadData() {
        // Reloading leaves the execution log holding only the current test's submissions.
        EntityStore.load("src/test/resources/batchentry-merge.json");
        RequestContext.get().setCurrUserId(1);
    }

    private static Map<String, Object> param(String model, String scenario, String year, String period, String entity) {
        Map<String, Object> param = new HashMap<>();
        param.put("model", model);
        // Scenario, Year, Period and Entity are capitalized keys; a null Entity is stored, not
        // left out.
        param.put("Scenario", scenario);
        param.put("Year", year);
        param.put("Period", period);
        param.put("Entity", entity);
        return param;
    }

    private static String submittedPairs() {
        // Pairs are joined in log row order, so the expected strings also fix submission order.
        return EntityStore.rows("bcm_integrateexeclog").stream().map(row -> row.get("org") + "/" + row.get("scheme"))
                .collect(java.util.stream.Collectors.joining(","));
    }

    private String failure(Map<String, Object> param) {
        return assertThrows(KDBizException.class, () -> service.execute(param)).getMessage();
    }

    @Test
    void executeSubmitsTheSchemesOfTheNonSharedOrgs() {
        assertTrue(service.execute(param("CM001", "Actual", "FY2024", "M03", null)));
        // Without an entity CM001 submits for orgs 100 to 102, with org 102 getting two schemes.
        assertEquals("100/301,101/301,102/301,102/306", submittedPairs());
    }

    @Test
    void lgModeSubmitsThePrSchemesOfTheOneOrg() {
        assertTrue(service.execute(param("CM002", "Actual", "FY2024", "M03", "L1")));
        // For CM002 the Entity parameter picks the single org L1, submitted with scheme 311 only.
        assertEquals("201/311", submittedPairs());
    }

    @Test
    void theOrgStatusOfTheRunsPeriodDecides() {
        // Org status is read for the run's period: M04 is archived under CM001 and submitted under
        // CM002, and each refuses.
        assertEquals("智能合并下该组织的归档状态为“已归档”，不允许调度。", failure(param("CM001", "Actual", "FY2024", "M04", null)));
        assertEquals("智能合并下该组织的流程状态为“已提交”，不允许调度", failure(param("CM002", "Actual", "FY2024", "M04", "L1")));
    }

    @Test
    void schemesOfAnotherScenarioOrOutOfDateAreNotExecutable() {
        // Scenario Budget in FY2023 matches no scheme of CM001.
        assertEquals("未找到可执行的集成方案。", failure(param("CM001", "Budget", "FY2023", "M03", null)));
    }

    @Test
    void lgModeNeedsAnExistingStoredOrg() {
        // CM002 needs the Entity parameter, an existing org, and one not of shared storage.
        assertEquals("缺少“Entity”组织编码参数。", failure(param("CM002", "Actual", "FY2024", "M03", null)));
        assertEquals("编码“L2”的组织是共享存储类型，不支持集成。", failure(param("CM002", "Actual", "FY2024", "M03", "L2")));
        assertEquals("编码“LX”的组织不存在，请检查组织编码参数。", failure(param("CM002", "Actual", "FY2024", "M03", "LX")));
    }

    @Test
    void unknownModelParametersAndMembersAreRefused() {
        // Unknown model, a model without parameter setup, and an unknown Period member are each
        // refused, naming the bad code.
        assertEquals("编码“CM009”的体系不存在，请检查体系编码参数。", failure(param("CM009", "Actual", "FY2024", "M03", null)));
        assertEquals("编码CM003的体系未在“参数设置-华为参数设置”中配置，请前往配置后重试", failure(param("CM003", "Actual", "FY2024", "M03", null)));
        assertEquals("成员编码“M13”不存在，请检查参数“Period”。", failure(param("CM001", "Actual", "FY2024", "M13", null)));
    }
}
