/*
 * Converts between A1 cell references and zero-based points, and tests whether a cell lies in an
 * area.
 */
package kd.fi.bcm.common.util;

/**
 * A1-notation helpers: "B3" is column 1, row 2 (both from 0); an area is "A1:C5".
 */
public class ExcelUtils {

    public static Point pos2Point(String cellRef) {
        int i = 0;
        int x = 0;
        String ref = cellRef.trim().toUpperCase();
        while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
            // Reads the letters as a base-26 number with A=1: "AB" gives 1*26+2 = 28, which is
            // column index 27.
            x = x * 26 + ref.charAt(i++) - 'A' + 1;
        }
        // The rest of the reference must be digits. A reference with no letters gives x = -1, and
        // one with no digits makes parseInt throw.
        return new Point(x - 1, Integer.parseInt(ref.substring(i)) - 1);
    }

    public static String xy2Pos(int x, int y) {
        StringBuilder col = new StringBuilder();
        // Reverses pos2Point: x = 27 gives n = 28 and the last letter B, then n = 1 gives A, so
        // the result is "AB".
        for (int n = x + 1; n > 0; n = (n - 1) / 26) {
            col.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return col.toString() + (y + 1);
    }

    /** Whether the cell lies in the area (a single cell counts as an area of one). */
    public static boolean isWithInScope(String areaRange, String cellRef) {
        String[] corners = areaRange.split(":");
        Point start = pos2Point(corners[0]);
        // For a single cell both corners are the same point. Taking min and max lets the corners
        // come in either order, so "C5:A1" works like "A1:C5".
        Point end = pos2Point(corners[corners.length - 1]);
        Point cell = pos2Point(cellRef);
        return cell.x >= Math.min(start.x, end.x) && cell.x <= Math.max(start.x, end.x)
                && cell.y >= Math.min(start.y, end.y) && cell.y <= Math.max(start.y, end.y);
    }
}
