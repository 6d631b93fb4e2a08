/*
 * Translates the catalog type code a caller sends into the catalog number used to look up data
 * sources.
 */
package kd.fi.bcm.common.enums.datasource;

/**
 * The catalogs a data source belongs to: type is the code callers send, number the catalog's
 * number in bcm_datasource.
 */
public enum DatasourceCatalogEnum {

    FAST_REPORT("1", "fastreport"),
    BI_REPORT("2", "bireport");

    private final String type;
    private final String number;

    DatasourceCatalogEnum(String type, String number) {
        this.type = type;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** The catalog of that type code; null when there is none. */
    public static DatasourceCatalogEnum getByType(String type) {
        // An exact, case-sensitive match on the code: "2" gives BI_REPORT, whose number is
        // "bireport". A null or unknown code returns null, so callers must check the result before
        // calling getNumber.
        for (DatasourceCatalogEnum catalog : values()) {
            if (catalog.type.equals(type)) {
                return catalog;
            }
        }
        return null;
    }
}
