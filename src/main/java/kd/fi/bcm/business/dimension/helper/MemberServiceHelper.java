/*
 * Creates account and org members and updates org members in batches: each call builds a
 * MemberBatch for the model and dimension, checks and fills every row in list order, and saves
 * only after the whole list has passed. The batch caches members by scheme and number, so a row
 * may use a member created by an earlier row as its parent, and it records every new or touched
 * object for one final save. Any failing row throws before save, so nothing of that list is
 * written.
 */
package kd.fi.bcm.business.dimension.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.dimension.api.CreateAccountDTO;
import kd.fi.bcm.business.dimension.api.CreateEntityDTO;
import kd.fi.bcm.business.dimension.api.UpdateEntityDTO;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 维度成员的批量新增、修改：写入维度的成员树（上级、级次、长编码、是否明细），一批全部校验通过后一起保存
 */
public class MemberServiceHelper {

    /** 科目自定义属性列名 */
    public static final Collection<String> propertyFields = Collections.unmodifiableList(
            Arrays.asList("property1", "property2", "property3", "property4", "property5"));

    /**
     * Rows are handled in list order, so when both parent and child are new the parent must come
     * earlier in the list.
     */
    public static void batchCreateAccount(String modelNum, List<CreateAccountDTO> params) {
        MemberBatch batch = new MemberBatch(modelNum, DimTypesEnum.ACCOUNT.getNumber());
        for (CreateAccountDTO param : params) {
            DynamicObject member = batch.create(param.getNumber(), param.getName(), param.getParentNum(), param.getSchemeNum());
            member.set("drcrdirect", param.getDrcrdirect());
            member.set("accounttype", param.getAccounttype());
            // Each key is used directly as a field name on the new member, with no renaming.
            if (param.getProperties() != null) {
                param.getProperties().forEach(member::set);
            }
        }
        batch.save();
    }

    public static void batchCreateEntity(String modelNum, List<CreateEntityDTO> params) {
        MemberBatch batch = new MemberBatch(modelNum, DimTypesEnum.ENTITY.getNumber());
        for (CreateEntityDTO param : params) {
            DynamicObject member = batch.create(param.getNumber(), param.getName(), param.getParentNum(), param.getSchemeNum());
            // The currency is resolved after create, so a missing currency fails with the new
            // member's number in the message.
            batch.setCurrency(member, param.getCurrency());
        }
        batch.save();
    }

    public static void batchUpdateEntity(String modelNum, List<UpdateEntityDTO> params) {
        MemberBatch batch = new MemberBatch(modelNum, DimTypesEnum.ENTITY.getNumber());
        for (UpdateEntityDTO param : params) {
            // The scheme number is resolved first, so an unknown scheme fails before the member
            // lookup; an empty scheme searches every scheme.
            DynamicObject member = batch.find(param.getNumber(), batch.schemeId(param.getNumber(), param.getSchemeNum()));
            if (member == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]成员不存在。", "MemberServiceHelper_5", "fi-bcm-business"), param.getNumber()));
            }
            if (StringUtils.isNotEmpty(param.getName())) {
                member.set("name", param.getName());
            }
            batch.setCurrency(member, param.getCurrency());
            // find does not record members for saving, so the updated member is added to changed
            // here.
            batch.changed.add(member);
        }
        batch.save();
    }

    /** 视图（方案）id；0 表示没有该编码的视图 */
    static long getSchemeId(long dimId, String schemeNum) {
        // Matches on dimension id and number, so the same scheme number in another dimension is
        // not found.
        DynamicObject scheme = QueryServiceHelper.queryOne("bcm_cslscheme", "id",
                new QFilter("dimension", "=", dimId).and("number", "=", schemeNum).toArray());
        return scheme == null ? 0L : scheme.getLong("id");
    }

    /** 一批成员：新建的与改动的成员，按编码（及视图）找成员时也找本批新建的 */
    private static final class MemberBatch {

        private final String modelNum;
        private final long modelId;
        private final long dimId;
        private final String entity;
        /**
         * Keyed by schemeId + "!" + number, e.g. "0!1001"; a null value records a lookup that
         * found nothing, so it is not queried again.
         */
        private final Map<String, DynamicObject> members = new HashMap<>();
        /**
         * Objects to save; as a set it keeps an object added twice, such as the parent of several
         * new members, once, in first-added order.
         */
        private final Set<DynamicObject> changed = new LinkedHashSet<>();
        /**
         * Highest sequence number used so far in the dimension; each created member takes the next
         * one.
         */
        private int dseq;

        MemberBatch(String modelNum, String dimNum) {
            this.modelNum = modelNum;
            modelId = MemberReader.findModelIdByNum(modelNum);
            Long dimension = MemberReader.getDimensionIdByNum(modelId, dimNum);
            if (dimension == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("体系%1$s没有维度%2$s。", "MemberServiceHelper_1", "fi-bcm-business"), modelNum, dimNum));
            }
            dimId = dimension;
            entity = MemberReader.getEntityNumberByDim(modelNum, dimNum);
            // Loads at most the one row with the largest dseq; an empty dimension starts from 0,
            // and with 42 stored the next new members get 43, 44.
            DynamicObject[] last = BusinessDataServiceHelper.load(entity, "dseq", new QFilter("dimension", "=", dimId).toArray(), "dseq desc", 0, 1);
            dseq = last.length == 0 ? 0 : last[0].getInt("dseq");
        }

        long schemeId(String number, String schemeNum) {
            if (StringUtils.isEmpty(schemeNum)) {
                return 0L;
            }
            long schemeId = getSchemeId(dimId, schemeNum);
            // getSchemeId reports an unknown scheme as 0, which is turned into an error here so it
            // is not taken for "any scheme".
            if (schemeId == 0L) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%1$s]视图编码%2$s不存在。", "MemberServiceHelper_2", "fi-bcm-business"), number, schemeNum));
            }
            return schemeId;
        }

        /** 该视图（0：任一视图）中该编码的成员，没有时为 null */
        DynamicObject find(String number, long schemeId) {
            // On a cache miss the entity is queried for the first row by dseq, so with scheme 0
            // and the number present in several schemes the lowest dseq wins.
            String key = schemeId + "!" + number;
            if (!members.containsKey(key)) {
                QFilter filter = new QFilter("dimension", "=", dimId).and("number", "=", number);
                if (schemeId != 0L) {
                    filter.and("cslscheme", "=", schemeId);
                }
                DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id", filter.toArray(), "dseq", 0, 1);
                members.put(key, rows.length == 0 ? null : rows[0]);
            }
            return members.get(key);
        }

        DynamicObject create(String number, String name, String parentNum, String schemeNum) {
            if (StringUtils.isEmpty(number) || StringUtils.isEmpty(name)) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]编码number和名称name不能为空。", "MemberServiceHelper_3", "fi-bcm-business"), number));
            }
            long schemeId = schemeId(number, schemeNum);
            // The duplicate check also sees members created earlier in this batch, because create
            // stores them in the cache.
            if (find(number, schemeId) != null) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%s]编码已存在。", "MemberServiceHelper_4", "fi-bcm-business"), number));
            }
            // The parent is looked up in the new member's scheme, or in any scheme when there is
            // none.
            DynamicObject parent = find(parentNum, schemeId);
            if (parent == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%1$s]上级编码%2$s不存在。", "MemberServiceHelper_6", "fi-bcm-business"), number, parentNum));
            }
            DynamicObject member = BusinessDataServiceHelper.newDynamicObject(entity);
            member.set("model", modelId);
            member.set("dimension", dimId);
            member.set("number", number);
            member.set("name", name);
            member.set("parent", parent);
            // Level and long number come from the parent: a parent at level 2 with long number
            // "10!1001" gives level 3 and "10!1001!100101" for number 100101.
            member.set("level", parent.getInt("level") + 1);
            member.set("longnumber", parent.getString("longnumber") + "!" + number);
            member.set("isleaf", true);
            member.set("dseq", ++dseq);
            // 基础成员即自身
            member.set("member", member);
            if (schemeId != 0L) {
                member.set("cslscheme", schemeId);
            }
            parent.set("isleaf", false);
            // Caching the new member under its scheme key lets later rows find it as a parent or
            // reject it as a duplicate.
            members.put(schemeId + "!" + number, member);
            changed.add(member);
            changed.add(parent);
            return member;
        }

        /** 组织的币种：币种维度成员 */
        void setCurrency(DynamicObject member, String currencyNum) {
            if (StringUtils.isEmpty(currencyNum)) {
                return;
            }
            IDNumberTreeNode currency = MemberReader.findCurrencyMemberByNum(modelNum, currencyNum);
            // An unknown number comes back as the NotFoundTreeNode marker, compared by identity,
            // not as null.
            if (currency == IDNumberTreeNode.NotFoundTreeNode) {
                throw new KDBizException(String.format(ResManager.loadKDString("[%1$s]币种%2$s不存在。", "MemberServiceHelper_7", "fi-bcm-business"), member.getString("number"), currencyNum));
            }
            member.set("currency", currency.getId());
        }

        /**
         * All changed objects share one modification time and go to a single save call.
         */
        void save() {
            Date now = new Date();
            changed.forEach(member -> member.set("modifytime", now));
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }
}
