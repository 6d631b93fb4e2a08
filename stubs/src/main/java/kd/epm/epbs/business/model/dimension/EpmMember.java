// Stand-in for the other application's module (epbs): a dimension member.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.ILocaleString;

public class EpmMember extends EpmObject {

    private long parentId;
    private String longNumber;
    private int level;
    private boolean leaf;
    private int seq;
    private ILocaleString simpleName;
    private long viewId;
    private boolean enable;
    private ILocaleString description;
    private String datatype;
    private String drcrdirect;

    public EpmMember(long id, String number, ILocaleString name) {
        super(id, number, name);
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public ILocaleString getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(ILocaleString simpleName) {
        this.simpleName = simpleName;
    }

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ILocaleString getDescription() {
        return description;
    }

    public void setDescription(ILocaleString description) {
        this.description = description;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getDrcrdirect() {
        return drcrdirect;
    }

    public void setDrcrdirect(String drcrdirect) {
        this.drcrdirect = drcrdirect;
    }
}
