/*
 * Checks the model, dimension, semantic and sync services that feed the models.json fixture to an
 * outside consumer. Five services are fetched by name from ServiceFactoryImpl, and the fixture is
 * reloaded before every test. The tests cover the shape of business models and dimension views,
 * the id checks, paged member ids, changed members since a cutoff time, the sort order of
 * templates and catalogs, per-model change detection and search-index documents. Several services
 * reject model id 0 with KDBizException, while others answer it with an empty list, and the tests
 * pin down each behaviour.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.EntityStore;
import kd.bos.exception.KDBizException;
import kd.epm.epbs.business.model.dimension.EpmBizModel;
import kd.epm.epbs.business.model.dimension.EpmDimension;
import kd.epm.epbs.business.model.dimension.EpmMember;
import kd.epm.epbs.business.model.dimension.EpmView;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.mservice.IEpicEsSyncService;
import kd.epm.epbs.mservice.IEpicSyncService;
import kd.epm.epbs.mservice.IEpmDimensionService;
import kd.epm.epbs.mservice.IEpmModelService;
import kd.epm.epbs.mservice.ISemanticService;
import kd.fi.bcm.ServiceFactoryImpl;

class EpicSyncServicesTest {

    /**
     * Each service is stored under its interface type, which is what the factory's name lookup is
     * expected to return.
     */
    private final IEpmModelService models = (IEpmModelService) ServiceFactoryImpl.getService("EpmModelService");
    private final IEpmDimensionService dimensions = (IEpmDimensionService) ServiceFactoryImpl.getService("EpmDimensionService");
    private final ISemanticService semantic = (ISemanticService) ServiceFactoryImpl.getService("EpmSemanticService");
    private final IEpicSyncService sync = (IEpicSyncService) ServiceFactoryImpl.getService("EpicSyncService");
    private final IEpicEsSyncService es = (IEpicEsSyncService) ServiceFactoryImpl.getService("EpicEsSyncService");

    @BeforeEach
    void loadData() {
        EntityStore.load("src/test/resources/models.json");
    }

    @Test
    void bizModelListsDimensionsWithTheirViews() {
        // Each dimension of the business model lists its view ids in dimension order; Entity
        // carries view 31 while the others carry 12 and 13.
        EpmBizModel model = models.getBizModelList(1).get(0);
        assertEquals("CM001", model.getNumber());
        assertEquals(1, model.getDseq());
        assertEquals(Arrays.asList("Entity", "Account", "Product"),
                model.getDims().stream().map(EpmBizModel.BizModelDim::getDimNumber).collect(Collectors.toList()));
        assertEquals(Arrays.asList(Arrays.asList(31L), Arrays.asList(12L), Arrays.asList(13L)),
                model.getDims().stream().map(EpmBizModel.BizModelDim::getViews).collect(Collectors.toList()));
        // The third dimension, Product, carries createType "9".
        assertEquals("9", model.getDims().get(2).getCreateType());
        assertEquals("M1", models.getBusinessDomainList(1).get(0).getNumber());
    }

    @Test
    void modelIdIsChecked() {
        // Model id 0 throws KDBizException on these two calls with a message of its own, yet the
        // other services below answer 0 or an unknown id 99 with an empty list.
        assertEquals("请指定体系ID", assertThrows(KDBizException.class, () -> models.getBizModelList(0)).getMessage());
        assertThrows(KDBizException.class, () -> sync.getBusinessDomainList(0));
        assertTrue(models.getBizModelList(99).isEmpty());
        assertTrue(dimensions.getDimensionsWithViews(0).isEmpty());
        assertTrue(semantic.getTemplateData(0).isEmpty());
    }

    @Test
    void dimensionsGetAGroupViewThenSchemeOrDefaultViews() {
        // Each dimension's views start with a group view numbered "GP_" plus the dimension number,
        // followed by the real views whose parentId is that group view's id.
        List<EpmDimension> dims = dimensions.getDimensionsWithViews(1);
        assertEquals(Arrays.asList(DimTypeEnum.Entity, DimTypeEnum.Account, DimTypeEnum.Custom),
                dims.stream().map(EpmDimension::getType).collect(Collectors.toList()));
        List<EpmView> entityViews = dims.get(0).getViews();
        assertTrue(entityViews.get(0).isGroup());
        assertEquals("GP_Entity", entityViews.get(0).getNumber());
        assertEquals(31L, entityViews.get(1).getId());
        assertEquals(entityViews.get(0).getId(), entityViews.get(1).getParentId());
        assertEquals(2, entityViews.size());
        assertEquals(12L, dims.get(1).getViews().get(1).getId());
    }

    @Test
    void memberIdsArePagedByStartRowAndCount() {
        // getMemberIds takes the model, the dimension, a start row and a count: offset 0 with
        // count 2 gives 101 and 102, offset 2 gives the remaining 103, and an unknown dimension
        // gives an empty list.
        assertEquals(Arrays.asList(101L, 102L), dimensions.getMemberIds(1, 11, 0, 2));
        assertEquals(Arrays.asList(103L), dimensions.getMemberIds(1, 11, 2, 2));
        assertTrue(dimensions.getMemberIds(1, 99, 0, 2).isEmpty());
    }

    @Test
    void changedMembersCarryViewAndBaseMemberDetails() {
        // Only members changed after the cutoff are returned; 102 carries view 31, while 103
        // carries 11, the dimension id passed in.
        List<EpmMember> entities = dimensions.getChangedMembers(1, 11, EntityStore.toDate("2026-02-01 00:00:00"), 0, 10);
        assertEquals(Arrays.asList(102L, 103L), entities.stream().map(EpmMember::getId).collect(Collectors.toList()));
        assertEquals(31L, entities.get(0).getViewId());
        assertEquals(11L, entities.get(1).getViewId());
        assertEquals("华东区域", entities.get(1).getDescription().toString());

        // A null cutoff includes all members; start 1 with count 1 picks the second one, 1001,
        // with its account data type and debit/credit direction.
        EpmMember cash = dimensions.getChangedMembers(1, 12, null, 1, 1).get(0);
        assertEquals("1001", cash.getNumber());
        assertEquals("2", cash.getDatatype());
        assertEquals("1", cash.getDrcrdirect());
        // A member without a description returns null, not an empty value.
        assertEquals(null, dimensions.getChangedMembers(1, 13, null, 0, 10).get(1).getDescription());
    }

    @Test
    void templatesAndCatalogsComeHighestSequenceFirst() {
        // Templates are sorted highest sequence first; a template with no catalog reports 0L
        // rather than null.
        List<Map<String, Object>> templates = sync.getTemplateData(1);
        assertEquals(Arrays.asList("T002", "T003", "T001"), templates.stream().map(t -> t.get("number")).collect(Collectors.toList()));
        assertEquals(0L, templates.get(1).get("templatecatalog"));
        assertEquals(41L, templates.get(0).get("templatecatalog"));
        assertEquals("C02", semantic.getTemplateCatalogData(1).get(0).get("number"));
    }

    @Test
    void dataChangesAreFoundDownToTheFirstMember() {
        // The cutoff time is given per model id, so each model is compared against its own time.
        Map<Long, java.util.Date> since = new HashMap<>();
        since.put(1L, EntityStore.toDate("2026-03-02 00:00:00"));
        since.put(2L, EntityStore.toDate("2026-01-02 00:00:00"));
        // Model 1 has no change after its later cutoff, but model 2 has one after its own.
        Map<Long, Boolean> changes = sync.batchHasDataChanges(Arrays.asList(1L, 2L), since);
        assertFalse(changes.get(1L));
        assertTrue(changes.get(2L));
        since.put(1L, EntityStore.toDate("2026-02-15 00:00:00"));
        // Moving model 1's cutoff earlier makes its change count.
        assertTrue(sync.batchHasDataChanges(Arrays.asList(1L), since).get(1L));
        // With a null map every listed model counts as changed, and an empty id list gives an
        // empty map.
        assertTrue(sync.batchHasDataChanges(Arrays.asList(1L), null).get(1L));
        assertTrue(sync.batchHasDataChanges(Collections.emptyList(), since).isEmpty());
    }

    @Test
    void indexDocumentsComeFromTheIndexEntity() {
        // Six index names are registered; each document is read for one model and index name.
        assertEquals(6, es.getEsIndices().size());
        List<Map<String, Object>> model = es.getDocuments(1, "bcm_model_index");
        assertEquals(1, model.size());
        assertEquals("CM001", model.get(0).get("shownumber"));
        List<Map<String, Object>> papers = es.getDocuments(1, "bcm_papertemplate_inv_index");
        assertEquals(1, papers.size());
        // Numeric fields are compared through Number because the boxed type of the stored value is
        // not fixed.
        assertEquals(61, ((Number) papers.get(0).get("catalogId")).intValue());
        assertEquals(11, ((Number) es.getDocuments(1, "bcm_cslscheme_index").get(0).get("dimensionId")).intValue());
        // An unknown index name or model id 0 yields an empty list rather than an exception.
        assertTrue(es.getDocuments(1, "unknown").isEmpty());
        assertTrue(es.getDocuments(0, "bcm_model_index").isEmpty());
    }
}
