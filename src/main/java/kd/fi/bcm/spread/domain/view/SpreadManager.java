/*
 * Holds a one-sheet book and the area set of a report. Cells are created by position on first
 * access and kept sorted by row, then by column. Range iteration therefore visits cells row by
 * row, left to right.
 */
package kd.fi.bcm.spread.domain.view;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import kd.fi.bcm.common.util.ExcelUtils;
import kd.fi.bcm.common.util.Point;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;

/**
 * A report's spreadsheet model: its book of cells and its areas.
 */
public class SpreadManager {

    private final Book book = new Book();
    private final AreaManager areaManager = new AreaManager();

    public Book getBook() {
        return book;
    }

    public AreaManager getAreaManager() {
        return areaManager;
    }

    public static class AreaManager {

        /**
         * LinkedHashSet keeps areas in insertion order; PositionInfo declares no equals, so only
         * the same object added twice counts as a duplicate.
         */
        private final Set<PositionInfo> postionInfoSet = new LinkedHashSet<>();

        public Set<PositionInfo> getPostionInfoSet() {
            return postionInfoSet;
        }
    }

    public static class Book {

        private final List<Sheet> sheets = new ArrayList<>();

        public Book() {
            // Always starts with one sheet, so getSheet(0) works on a new book; no method here
            // adds more, and any other index throws.
            sheets.add(new Sheet());
        }

        public Sheet getSheet(int index) {
            return sheets.get(index);
        }
    }

    public static class Sheet {

        /**
         * Ordered by the row (y), then the column (x), of the parsed position, so "B2" sorts after
         * "C1" and "A10" after "A9", which plain string order would not give.
         */
        private final Map<String, Cell> cells = new TreeMap<>(Comparator.comparing((String pos) -> ExcelUtils.pos2Point(pos).y)
                .thenComparing(pos -> ExcelUtils.pos2Point(pos).x));

        public Cell getCell(String pos) {
            // Returns the existing cell or creates and stores a new one, so even a read adds the
            // cell to the sheet.
            return cells.computeIfAbsent(pos, Cell::new);
        }

        /** The cells of the rows startRow..endRow and columns startCol..endCol that hold something, row by row. */
        public void iteratorRangeCells(int startRow, int endRow, int startCol, int endCol, Consumer<Cell> consumer) {
            // Scans every stored cell and keeps those within the bounds, which include both ends;
            // the cost grows with the number of cells, not with the size of the range.
            for (Cell cell : cells.values()) {
                Point point = ExcelUtils.pos2Point(cell.getPos());
                if (point.y >= startRow && point.y <= endRow && point.x >= startCol && point.x <= endCol) {
                    consumer.accept(cell);
                }
            }
        }
    }

    public static class Cell {

        private final String pos;
        /**
         * Keys stay sorted, and setting a key again replaces its value.
         */
        private final Map<String, Object> userObjects = new TreeMap<>();

        Cell(String pos) {
            this.pos = pos;
        }

        public String getPos() {
            return pos;
        }

        public Object getUserObject(String key) {
            return userObjects.get(key);
        }

        public void setUserObject(String key, Object value) {
            userObjects.put(key, value);
        }
    }
}
