/*
 * Builds a three-key map from org, process and currency to a resolved currency member, then
 * flattens it into CurrencyDto rows. handleECDC must run first; convertTo only reads its map. Orgs
 * are looked up in the cube, and processes come either from the caller or from every leaf process
 * of the cube.
 */
package kd.fi.bcm.business.disclosure.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.disclosure.model.CurrencyDto;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;

/**
 * Currency members of org / process combinations: "EC" is the org's own currency, "DC" its parent
 * org's currency (its own for a top org); any other currency member stands for itself.
 */
public class DmCurrencyUtil {

    /** (org, process, currency) → the currency member number; bpall takes every leaf process of the cube instead of processs. */
    public static MultiKeyMap<String, Object> handleECDC(String cubeNumber, List<String> entitys, List<String> currencys,
                                                         List<String> processs, Boolean bpall) {
        // When bpall is null or false, the caller's process list is used as given.
        List<String> processes = processs;
        if (Boolean.TRUE.equals(bpall)) {
            // Only leaf process members are taken, so parent processes never appear as keys.
            processes = MemberReader.getAllNodeByDimNum(DimTypesEnum.PROCESS.getNumber(), cubeNumber).stream()
                    .filter(IDNumberTreeNode::isLeaf).map(IDNumberTreeNode::getNumber).collect(Collectors.toList());
        }
        MultiKeyMap<String, Object> result = new MultiKeyMap<>();
        for (String entity : entitys) {
            IDNumberTreeNode org = MemberReader.findEntityMemberByNum(cubeNumber, entity);
            // One unknown org aborts the whole call with a KDBizException naming that org, and no
            // partial map is returned.
            if (org == IDNumberTreeNode.NotFoundTreeNode) {
                throw new KDBizException(String.format(ResManager.loadKDString("找不到%s维度成员。", "DmCurrencyUtil_0",
                        "fi-bcm-business"), entity));
            }
            // A top org acts as its own parent, so for it "DC" resolves to the same currency as
            // "EC".
            IDNumberTreeNode parent = org.getParent() == null ? org : org.getParent();
            for (String process : processes) {
                for (String currency : currencys) {
                    // Example: org A with currency CNY under a parent with USD. "EC" gives CNY,
                    // "DC" gives USD, and "HKD" gives HKD.
                    String real = "EC".equals(currency) ? org.getCurrency() : "DC".equals(currency) ? parent.getCurrency() : currency;
                    // Key order is entity, process, currency. Repeated values in the input lists
                    // overwrite the same key instead of adding entries.
                    result.put(entity, process, currency, real);
                }
            }
        }
        // An empty entity, process or currency list yields an empty map.
        return result;
    }

    /**
     * Iterates the map's entries in the map's own order, not in the order of handleECDC's loops.
     */
    public static List<CurrencyDto> convertTo(MultiKeyMap<String, Object> currencyMap) {
        List<CurrencyDto> dtos = new ArrayList<>(currencyMap.size());
        MapIterator<MultiKey<? extends String>, Object> it = currencyMap.mapIterator();
        while (it.hasNext()) {
            MultiKey<? extends String> key = it.next();
            Object real = it.getValue();
            // Key positions 0 to 2 match the put order in handleECDC: entity, process, currency.
            dtos.add(new CurrencyDto(key.getKey(0), key.getKey(1), key.getKey(2), real == null ? null : real.toString()));
        }
        return dtos;
    }
}
