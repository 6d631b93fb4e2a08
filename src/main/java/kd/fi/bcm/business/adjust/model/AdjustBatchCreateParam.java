/*
 * Carries the choices of one batch generation run: which kinds of source to generate automatic
 * bills from and, for common papers and invest templates, which ids. An id set is read only
 * together with its selection flag, and each id becomes a separate source.
 */
package kd.fi.bcm.business.adjust.model;

import java.util.Set;

/**
 * The sources automatic adjustments are generated from.
 */
public class AdjustBatchCreateParam {

    private int scope;
    private boolean createAdjust;
    private boolean createElim;
    /**
     * The paper ids below count only while this flag is true.
     */
    private boolean commonPaperSelected;
    /**
     * Each id produces its own source, so two ids give two bills per org.
     */
    private Set<Long> commonPaperIds;
    private boolean investTempSelected;
    /**
     * Read only while investTempSelected is true; each id is its own source.
     */
    private Set<Long> investedTemplateIds;
    private boolean invSheetPaperSelected;

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isCreateAdjust() {
        return createAdjust;
    }

    public void setCreateAdjust(boolean createAdjust) {
        this.createAdjust = createAdjust;
    }

    public boolean isCreateElim() {
        return createElim;
    }

    public void setCreateElim(boolean createElim) {
        this.createElim = createElim;
    }

    public boolean isCommonPaperSelected() {
        return commonPaperSelected;
    }

    public void setCommonPaperSelected(boolean commonPaperSelected) {
        this.commonPaperSelected = commonPaperSelected;
    }

    public Set<Long> getCommonPaperIds() {
        return commonPaperIds;
    }

    public void setCommonPaperIds(Set<Long> commonPaperIds) {
        this.commonPaperIds = commonPaperIds;
    }

    public boolean isInvestTempSelected() {
        return investTempSelected;
    }

    public void setInvestTempSelected(boolean investTempSelected) {
        this.investTempSelected = investTempSelected;
    }

    public Set<Long> getInvestedTemplateIds() {
        return investedTemplateIds;
    }

    public void setInvestedTemplateIds(Set<Long> investedTemplateIds) {
        this.investedTemplateIds = investedTemplateIds;
    }

    public boolean isInvSheetPaperSelected() {
        return invSheetPaperSelected;
    }

    public void setInvSheetPaperSelected(boolean invSheetPaperSelected) {
        this.invSheetPaperSelected = invSheetPaperSelected;
    }
}
