/*
 * Permission levels, each carrying an int code. The codes rise with the access granted: NO is 0,
 * READ is 1 and WRITE is 2.
 */
package kd.fi.bcm.business.permission.perm;

/**
 * A member permission level.
 */
public enum PermType {

    NO(0),
    READ(1),
    WRITE(2);

    private final int value;

    PermType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
