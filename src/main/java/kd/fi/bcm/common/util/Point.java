/*
 * Holds a mutable column and row pair, as produced by ExcelUtils.pos2Point.
 */
package kd.fi.bcm.common.util;

/**
 * A cell position: x the column, y the row, both from 0 ("A1" is 0,0).
 */
public class Point {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
