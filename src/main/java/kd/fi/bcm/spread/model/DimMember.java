/*
 * Holds a dimension member as two fixed values: the member's own number and a DimRef wrapping its
 * dimension's number, which the constructor builds so outside code gets a DimRef only through
 * getDimension.
 */
package kd.fi.bcm.spread.model;

/**
 * A dimension member a cell is tagged with.
 */
public class DimMember {

    private final DimRef dimension;
    private final String number;

    public DimMember(String dimNumber, String number) {
        this.dimension = new DimRef(dimNumber);
        this.number = number;
    }

    public DimRef getDimension() {
        return dimension;
    }

    public String getNumber() {
        return number;
    }

    public static class DimRef {

        private final String number;

        DimRef(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
