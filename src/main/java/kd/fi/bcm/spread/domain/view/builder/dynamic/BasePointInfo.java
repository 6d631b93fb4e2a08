/*
 * A mutable bean with one string range, null until set, filled as part of a PositionInfo.
 */
package kd.fi.bcm.spread.domain.view.builder.dynamic;

/**
 * An anchor of a floating area: the range its rows grow in.
 */
public class BasePointInfo {

    private String dynaRange;

    public String getDynaRange() {
        return dynaRange;
    }

    public void setDynaRange(String dynaRange) {
        this.dynaRange = dynaRange;
    }
}
