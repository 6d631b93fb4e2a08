/*
 * Screens a set of org ids before an operation. Write permission and the effective flag are
 * checked through drop, which splits the ids into kept ones and the member numbers of the rest and
 * removes the rest from the caller's set; split then turns those numbers into a localized message.
 * The period check instead compares member numbers with the open-period set, and checkPermission
 * throws instead of filtering.
 */
package kd.fi.bcm.task.common;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.MemberReader;

public class OperatorHelper {

    /** The orgs the user may write, and a message naming the others (null when none). */
    public static Pair<Set<Long>, String> dealNoPermOrgWithMsg(Long modelId, Set<Long> orgIds) {
        // The write check is per Entity-dimension member, so the dimension id is resolved once and
        // reused for every org.
        Long dimId = MemberReader.getDimensionIdByNum(modelId, "Entity");
        PermissionServiceImpl perm = PermissionServiceImpl.getInstance(modelId);
        return split(modelId, orgIds, id -> perm.hasWritePerm(dimId, id),
                ResManager.loadKDString("组织%s没有数据写入权限。", "OperatorHelper_0", "fi-bcm-business"));
    }

    /** The orgs in force (an org member with effective false is not), and a message naming the others (null when none). */
    public static Pair<Set<Long>, String> getEffectiveEntityWithMsg(Long modelId, Long sceneId, Long yearId, Long periodId, Set<Long> orgIds) {
        // Only an explicit false on effective drops an org; a null property keeps it.
        return split(modelId, orgIds, id -> !Boolean.FALSE.equals(MemberReader.findEntityMemberById(modelId, id).getProperty("effective")),
                ResManager.loadKDString("组织%s在当前期间无效。", "OperatorHelper_1", "fi-bcm-business"));
    }

    /** Null when period management (CM012) is off or every org's data period is open; else a message naming the closed ones. */
    public static String checkPeriodStatusWithMsg(Long modelId, Long sceneId, Long yearId, Long periodId, Set<Long> orgIds) {
        if (!ConfigServiceHelper.getBoolParam(modelId, "CM012")) {
            return null;
        }
        // Collecting into a set merges orgs that share a number and loses input order, so names
        // appear in the message in set order.
        Set<String> numbers = orgIds.stream().map(id -> MemberReader.findEntityMemberById(modelId, id).getNumber()).collect(Collectors.toSet());
        Set<String> open = PeriodSettingHelper.batchSelectPeriodStatusOpen(modelId, numbers, sceneId, yearId, periodId, "datastatus");
        // What remains lacks an open data period: numbers {E01, E02} with only E01 open leave E02,
        // and the message names E02.
        numbers.removeAll(open);
        return numbers.isEmpty() ? null : String.format(ResManager.loadKDString("组织%s数据期间未开启。", "OperatorHelper_2", "fi-bcm-business"), String.join(" ", numbers));
    }

    private static Pair<Set<Long>, String> split(Long modelId, Set<Long> orgIds, java.util.function.Predicate<Long> keep, String message) {
        Pair<Set<Long>, Set<String>> result = drop(modelId, orgIds, keep);
        // Dropped numbers are joined with spaces into the %s of the message, so E02 and E05 give
        // "E02 E05"; when nothing is dropped the message is null.
        return Pair.onePair(result.p1, result.p2.isEmpty() ? null : String.format(message, String.join(" ", result.p2)));
    }

    /** The orgs the user may write, and the numbers of the others, which are removed from orgIds. */
    public static Pair<Set<Long>, Set<String>> dealNoPermOrg(Long modelId, Set<Long> orgIds) {
        Long dimId = MemberReader.getDimensionIdByNum(modelId, "Entity");
        PermissionServiceImpl perm = PermissionServiceImpl.getInstance(modelId);
        return drop(modelId, orgIds, id -> perm.hasWritePerm(dimId, id));
    }

    /** The kept orgs and the numbers of the others, which are removed from orgIds. */
    private static Pair<Set<Long>, Set<String>> drop(Long modelId, Set<Long> orgIds, java.util.function.Predicate<Long> keep) {
        // Linked sets keep the iteration order of orgIds in both outputs.
        Set<Long> kept = new LinkedHashSet<>();
        Set<String> dropped = new LinkedHashSet<>();
        for (Long id : orgIds) {
            if (keep.test(id)) {
                kept.add(id);
            } else {
                dropped.add(MemberReader.findEntityMemberById(modelId, id).getNumber());
            }
        }
        // Shrinks the caller's own set to the kept ids, so orgIds must be modifiable and callers
        // of every filtering method see their set change.
        orgIds.retainAll(kept);
        return Pair.onePair(kept, dropped);
    }

    /** Throws when the user is neither the model's administrator nor granted the permission item in the model. */
    public static void checkPermission(Long modelId, String formId, String permItemId, long userId) {
        if (!BcmFunPermissionHelper.hasPermItem(userId, modelId, permItemId)) {
            throw new KDBizException(ResManager.loadKDString("没有该功能的操作权限。", "OperatorHelper_3", "fi-bcm-business"));
        }
    }
}
