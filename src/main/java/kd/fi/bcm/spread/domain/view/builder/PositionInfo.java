/*
 * A mutable bean that JsonSerializerUtil fills as a JavaBean for each area. basePoints starts as
 * an empty list, so an area without anchors still gives a list. extendInfo stays null for areas
 * that have none.
 */
package kd.fi.bcm.spread.domain.view.builder;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bcm.spread.domain.view.builder.dynamic.BasePointInfo;
import kd.fi.bcm.spread.domain.view.builder.extend.ExtendInfo;

/**
 * One area of a sheet: its range, whether it floats, its anchors and, for an extend area, its
 * extension model.
 */
public class PositionInfo {

    private String areaRange;
    /**
     * False unless set, so an area is non-floating by default.
     */
    private boolean floatPosition;
    private List<BasePointInfo> basePoints = new ArrayList<>();
    private ExtendInfo extendInfo;

    public String getAreaRange() {
        return areaRange;
    }

    public void setAreaRange(String areaRange) {
        this.areaRange = areaRange;
    }

    public boolean isFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(boolean floatPosition) {
        this.floatPosition = floatPosition;
    }

    public List<BasePointInfo> getBasePoints() {
        return basePoints;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show here.
     */
    public void setBasePoints(List<BasePointInfo> basePoints) {
        this.basePoints = basePoints;
    }

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }
}
