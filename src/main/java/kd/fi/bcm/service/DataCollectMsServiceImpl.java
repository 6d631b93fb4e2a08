/*
 * Runs data collection for one model, scenario, fiscal year and period across selected
 * organizations and templates, taken from a serialized parameter map. dataCollect turns the show
 * number and member numbers into ids and picks the template versions valid for that year and
 * period. It then selects storage-type organizations and keeps only the distributed template and
 * organization pairs whose organization was selected. The resulting multimap goes into a
 * DCContext, which DataCollectService runs with sort and re-collect turned on.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.business.util.TemplateDistributionOrgUtil;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.spread.datacollect.DCContext;
import kd.fi.bcm.spread.datacollect.DataCollectService;

public class DataCollectMsServiceImpl implements DataCollectMsService{

	@Override
	public void dataCollect(String paramJson) {
		Map<String,String> argsMap = (Map<String, String>) ObjectSerialUtil.parseObject(paramJson, Map.class);
		// computeIfPresent replaces "model" in the map with the model number resolved from the
		// show number and returns that number; if the key is absent, it returns null.
		String modelNum = argsMap.computeIfPresent("model", (k,v)->MemberReader.findModelNumberByShowNum(v));
		long modelId = MemberReader.findModelIdByNum(modelNum);
		String fy = argsMap.get("fy");
		String period = argsMap.get("period");
		String scenario = argsMap.get("scenario");
		IDNumberTreeNode fyNode = MemberReader.findFyMemberByNum(modelNum, fy);
		IDNumberTreeNode periodNode = MemberReader.findPeriodMemberByNum(modelNum, period);
		IDNumberTreeNode sceneNode = MemberReader.findScenaMemberByNum(modelNum, scenario);
		// The member nodes are used without a null check, so fy, period and scenario must name
		// existing members of the model.
		Long fyId = fyNode.getId();
		Long periodId = periodNode.getId();
		// org and template are themselves serialized lists inside the map; a missing key becomes
		// an empty string before parsing.
		String org = argsMap.get("org")==null?"":String.valueOf(argsMap.get("org"));
		String template = argsMap.get("template")==null?"":String.valueOf(argsMap.get("template"));
		List<String> orgNums = (List<String>) ObjectSerialUtil.parseObject(org, List.class);
		List<String> tmpNums = (List<String>) ObjectSerialUtil.parseObject(template, List.class);
		Map<Long,Long> rightTmp2VerIds = getVersionedTemplateIds(modelId,fyId,periodId,tmpNums);
		Set<Long> orgids = getOrgIds(orgNums,modelId);
		
		// Only the version ids from rightTmp2VerIds are passed on; the returned map gives each of
		// those templates the set of organizations it was distributed to.
		Map<Long, Set<Long>> orgMap = TemplateDistributionOrgUtil.getTemplate2OrgMapOfDispense(modelId, rightTmp2VerIds.values().stream().collect(Collectors.toSet()), new HashSet<>());//模板与组织关系
		Multimap<Long, Long> orgTemplateIds = HashMultimap.create();
		// Inverts template-to-orgs into org-to-templates and drops unselected orgs; for example,
		// template 7 distributed to orgs 1 and 2, with only org 2 selected, yields the single pair
		// 2 to 7. HashMultimap stores each pair only once.
		for (Entry<Long, Set<Long>> entry : orgMap.entrySet()) {
			long templateId = entry.getKey();
			for(long orgId:entry.getValue()) {
				if(orgids.contains(orgId)) {
					orgTemplateIds.put(orgId, templateId);
				}
			}
		}
		DCContext ctx = new DCContext(SimpleItem.newOne(modelId, modelNum), SimpleItem.newOne(sceneNode.getId(), scenario),
				SimpleItem.newOne(fyId, fy), SimpleItem.newOne(periodId, period), orgTemplateIds);
		ctx.setSort(true);
		ctx.setReCollect(true);
		ctx.setRealSelectRow(null);
		new DataCollectService(ctx).excute();
	}

	/**
	 * 获取模板的源主键
	 * @param modelId 模型id
	 * @param fyId 财年id
	 * @param periodId 期间id
	 * @param tmpNums 模板编码
	 * @return 当前财年期间下生效的模板版本
	 */
	private Map<Long, Long> getVersionedTemplateIds(long modelId,Long fyId,Long periodId,List<String> tmpNums){
		// A null or empty template list means every distributed template of the model; otherwise
		// the given numbers are matched to ids within the model. The result maps each template to
		// the version valid for fyId and periodId, and the caller uses only its values.
		Set<Long> templateids = new HashSet<>(16);
		// 如果没有传入模板，则全部模板
		if(tmpNums==null||tmpNums.isEmpty()) {			
			templateids =TemplateDistributionOrgUtil.getDispenseTemplateIds(modelId);
		}else {		
			DynamicObjectCollection temps = TemplateUtil.getTempByNumber(tmpNums, modelId, "id");
			templateids = temps.stream().map(t->t.getLong("id")).collect(Collectors.toSet());
		}
		return TemplateUtil.getRightTplIdByVersioned(modelId, fyId, periodId, templateids);
	}
	
	/**
	 * 获取模型下存储类型组织的id；传入组织编码时只取这些组织
	 * @param orgNums 组织编码
	 * @param modelId 模型id
	 */
	private Set<Long> getOrgIds(List<String> orgNums,long modelId){
		// The query is always limited to this model and to members of the storage type. When org
		// numbers are given, a number-in filter is chained onto the model filter; null or empty
		// means all such members.
		QFilter modelQF = new QFilter("model.id", QCP.equals, modelId);
		if(orgNums!=null&&!orgNums.isEmpty()) {
			QFilter orgFilter = new QFilter("number", QCP.in, orgNums);
			modelQF.and(orgFilter);
		}
		QFilter typeQF = new QFilter("storagetype", QCP.equals, StorageTypeEnum.STORAGE.getOIndex());
		DynamicObjectCollection dys = QueryServiceHelper.query("bcm_entitymembertree", "id", new QFilter[] {modelQF,typeQF});
		Set<Long> orgids = new HashSet<>(16);
		for(DynamicObject dy:dys) {
			orgids.add(dy.getLong("id"));
		}
		return orgids;
	}
}
