/*
 * Holds the switches for saving carried bills as plain flags, all false until set; the class
 * itself does not act on any of them.
 */
package kd.fi.bcm.business.adjust.model;

/**
 * How carried bills are saved: audited at once, entry groups renumbered, link mappings copied.
 */
public class AdjustDataSaveParam {

    private boolean autoAudit;
    private boolean resetGmSeq;
    private boolean rebuildLinkMap;
    private boolean autoCreateRiff;

    public boolean isAutoAudit() {
        return autoAudit;
    }

    public void setAutoAudit(boolean autoAudit) {
        this.autoAudit = autoAudit;
    }

    public boolean isResetGmSeq() {
        return resetGmSeq;
    }

    public void setResetGmSeq(boolean resetGmSeq) {
        this.resetGmSeq = resetGmSeq;
    }

    public boolean isRebuildLinkMap() {
        return rebuildLinkMap;
    }

    public void setRebuildLinkMap(boolean rebuildLinkMap) {
        this.rebuildLinkMap = rebuildLinkMap;
    }

    public void setAutoCreateRiff(boolean autoCreateRiff) {
        this.autoCreateRiff = autoCreateRiff;
    }
}
