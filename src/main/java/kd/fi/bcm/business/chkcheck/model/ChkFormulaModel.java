/*
 * Turns one formula row into an id, a number, an operator and the left and right account lists.
 * loadDynaObj2Model reads the account numbers from the member map built by
 * ChkCheckServiceHelper.getMemberData. It keeps only the formula accounts found there, in their
 * original order.
 */
package kd.fi.bcm.business.chkcheck.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.enums.chkcheck.CHKTypeEnum;

/**
 * A cross-check formula of bcm_chkformulasetting: the accounts summed on its left (lformula) and
 * right (rformula) side, written as account numbers joined by "+", and the operator between them.
 */
public class ChkFormulaModel {

    private Long id;
    private String number;
    private CHKTypeEnum opera;
    private List<String> left;
    private List<String> right;

    /** Reads the formula; only the accounts found in the member data count. */
    public void loadDynaObj2Model(DynamicObject formula, Map<String, Map<Long, DynamicObject>> memberMap, boolean isLoadDetail) {
        id = formula.getLong("id");
        number = formula.getString("number");
        opera = CHKTypeEnum.getEnumByName(formula.getString("opera"));
        // A map without an "Account" entry leaves the set empty, so both sides come out empty.
        Set<String> accounts = memberMap.getOrDefault("Account", Collections.emptyMap()).values().stream()
                .map(member -> member.getString("number")).collect(Collectors.toSet());
        left = parseMembers(formula.getString("lformula")).stream().filter(accounts::contains).collect(Collectors.toList());
        right = parseMembers(formula.getString("rformula")).stream().filter(accounts::contains).collect(Collectors.toList());
    }

    /**
     * Splits on a literal plus (escaped because split takes a regex), trims each part and drops
     * empty ones. For example, "A1 + A2++ A3" gives A1, A2, A3, and null gives an empty list.
     * Duplicates are kept.
     */
    public static List<String> parseMembers(String formula) {
        return formula == null ? Collections.emptyList()
                : Stream.of(formula.split("\\+")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public CHKTypeEnum getOpera() {
        return opera;
    }

    public List<String> getLeft() {
        return left;
    }

    public List<String> getRight() {
        return right;
    }
}
