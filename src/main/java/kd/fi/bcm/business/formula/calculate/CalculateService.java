/*
 * Evaluates cross-check formulas against cube data. Formulas are registered with addFormula, and
 * then one batchCalculate fills each formula's output list and records the left and right values
 * that getResult returns. Each formula side is a cube query over fixed context members plus an
 * expanded process set.
 */
package kd.fi.bcm.business.formula.calculate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import host.CubeStore;
import host.EntityStore;
import kd.fi.bcm.business.chkcheck.model.ChkFormulaModel;
import kd.fi.bcm.business.chkcheck.model.ChkResultModel;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

/**
 * Stand-in for the formula engine: a side of a cross-check formula is the sum of the cube cells of
 * its accounts at the context's org, scenario, year and period, over the context's processes and
 * the processes below them (the values joined as text when a cell holds no number). The formula
 * passes when the sides meet its operator, or, without one, when the left side is zero.
 */
public class CalculateService {

    private final CalContext ctx;
    /**
     * Insertion order keeps the results in each output list in the order the formulas were added.
     * Re-adding an equal formula replaces its output list.
     */
    private final Map<ChkFormulaModel, List<ChkResultModel>> formulas = new LinkedHashMap<>();
    /**
     * Filled only by batchCalculate, so getResult gives null before it runs.
     */
    private final Map<ChkResultModel, Object[]> results = new HashMap<>();

    public CalculateService(CalContext ctx) {
        this.ctx = ctx;
    }

    public void addFormula(ChkFormulaModel formula, List<ChkResultModel> out) {
        formulas.put(formula, out);
    }

    public Object[] getResult(ChkResultModel result) {
        return results.get(result);
    }

    public void batchCalculate(boolean isBatch) {
        // The process set is built once and shared by every formula's queries.
        Set<String> processes = new HashSet<>();
        ctx.getProcessList().forEach(process -> addProcess(processes,
                MemberReader.findMemberByNumber(ctx.getCubeNumber(), "Process", process), process));
        formulas.forEach((formula, out) -> {
            Object left = value(formula.getLeft(), processes);
            Object right = value(formula.getRight(), processes);
            ChkResultModel result = new ChkResultModel(formula);
            // A side that is not a BigDecimal, meaning joined text, makes the whole comparison
            // textual.
            boolean text = !(left instanceof BigDecimal && right instanceof BigDecimal);
            result.setText(text);
            // Text sides compare by string order, so "10" sorts before "9"; numeric sides compare
            // by value, so 1.0 equals 1.00.
            int compare = text ? left.toString().compareTo(right.toString()) : ((BigDecimal) left).compareTo((BigDecimal) right);
            // Example: left 100 and right 100 give compare 0, which goes to the operator. With no
            // operator, only a numeric left side of zero passes, and text always fails.
            result.setPass(formula.getOpera() == null ? !text && ((BigDecimal) left).signum() == 0 : formula.getOpera().accept(compare));
            results.put(result, new Object[] {left, right});
            out.add(result);
        });
    }

    /**
     * Adds the member and then all its descendants recursively, so a parent process brings in its
     * whole subtree.
     */
    private static void addProcess(Set<String> processes, IDNumberTreeNode node, String number) {
        processes.add(number);
        node.getChildren().forEach(child -> addProcess(processes, child, child.getNumber()));
    }

    private Object value(List<String> accounts, Collection<String> processes) {
        Map<String, Collection<String>> scope = new HashMap<>();
        scope.put("Entity", Collections.singleton(ctx.getOrg()));
        scope.put("Scenario", Collections.singleton(ctx.getScene()));
        scope.put("Year", Collections.singleton(ctx.getYear()));
        scope.put("Period", Collections.singleton(ctx.getPeriod()));
        scope.put("Process", processes);
        scope.put("Account", accounts);
        List<Object> values = CubeStore.query(ctx.getCubeNumber(), scope).stream().map(cell -> cell.get(CubeStore.VALUE))
                .collect(Collectors.toList());
        // allMatch holds on an empty list, so a query with no cells sums to zero.
        if (values.stream().allMatch(value -> EntityStore.toNumber(value) != null)) {
            // Example: cells 3 and 4.5 give 7.5.
            return values.stream().map(EntityStore::toNumber).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        // Example: cells 3 and x, where x gives no number, yield the text "3,x".
        return values.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
