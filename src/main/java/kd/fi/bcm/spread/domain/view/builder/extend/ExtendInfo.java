/*
 * A mutable bean nested in PositionInfo. Both lists start empty, and the setters keep the caller's
 * lists themselves rather than copies. Changes a caller makes later to those lists therefore show
 * through the getters.
 */
package kd.fi.bcm.spread.domain.view.builder.extend;

import java.util.ArrayList;
import java.util.List;

/**
 * The extension model an extend area is bound to: its columns (dimension or field numbers, left to
 * right) and which of them are floating dimensions.
 */
public class ExtendInfo {

    /**
     * Null until set, including when the JSON area carries no number.
     */
    private String extModelNumber;
    private List<String> cols = new ArrayList<>();
    private List<String> floatDimNums = new ArrayList<>();

    public String getExtModelNumber() {
        return extModelNumber;
    }

    public void setExtModelNumber(String extModelNumber) {
        this.extModelNumber = extModelNumber;
    }

    public List<String> getCols() {
        return cols;
    }

    public void setCols(List<String> cols) {
        this.cols = cols;
    }

    public List<String> getFloatDimNums() {
        return floatDimNums;
    }

    public void setFloatDimNums(List<String> floatDimNums) {
        this.floatDimNums = floatDimNums;
    }
}
