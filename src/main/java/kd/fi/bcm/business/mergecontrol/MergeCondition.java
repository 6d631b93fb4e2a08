/*
 * Plain holder of merge-run options as ints, filled through setters. A new instance, like the one
 * defaultMergeCondition returns, has every option at 0. Only the scope and the merge condition can
 * be read back.
 */
package kd.fi.bcm.business.mergecontrol;

/**
 * Options of a merge run: the scope (1 or 2), and for each step 2 = run, 1 = skip.
 */
public class MergeCondition {

    /**
     * execMerge writes this to the progress record's mergescope and checkOnProcessing matches on
     * it, so both must use the same scope value.
     */
    private int mergeScope;
    /**
     * execMerge lets a run with unsubmitted child flows end successful only when this is 2. The
     * default 0 makes such a run fail.
     */
    private int mergeCondition;
    private int pcRuleCondition;
    private int ecRuleCondition;
    private int interCheckCondition;
    private int invElimCondition;
    private int commonPaperElimCondition;
    private int intrElimCondition;

    public int getMergeScope() {
        return mergeScope;
    }

    public void setMergeScope(int mergeScope) {
        this.mergeScope = mergeScope;
    }

    public int getMergeCondition() {
        return mergeCondition;
    }

    public void setMergeCondition(int mergeCondition) {
        this.mergeCondition = mergeCondition;
    }

    public void setPcRuleCondition(int pcRuleCondition) {
        this.pcRuleCondition = pcRuleCondition;
    }

    public void setEcRuleCondition(int ecRuleCondition) {
        this.ecRuleCondition = ecRuleCondition;
    }

    public void setInterCheckCondition(int interCheckCondition) {
        this.interCheckCondition = interCheckCondition;
    }

    public void setInvElimCondition(int invElimCondition) {
        this.invElimCondition = invElimCondition;
    }

    public void setCommonPaperElimCondition(int commonPaperElimCondition) {
        this.commonPaperElimCondition = commonPaperElimCondition;
    }

    public void setIntrElimCondition(int intrElimCondition) {
        this.intrElimCondition = intrElimCondition;
    }
}
