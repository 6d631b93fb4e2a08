/*
 * Holds a fixed set of process member numbers, CAdj and EJE, and answers whether a given number is
 * one of them.
 */
package kd.fi.bcm.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The process members whose data belong to an org relation (a parent with its child) rather than
 * to a single org: consolidation adjustments and eliminations.
 */
public class OrgRelaProcessMembPool {

    private static final Set<String> RELA_PROCESSES = new HashSet<>(Arrays.asList("CAdj", "EJE"));

    public static boolean isRelaProcess(String processNumber) {
        // The match is exact and case-sensitive, and a null number gives false.
        return RELA_PROCESSES.contains(processNumber);
    }
}
