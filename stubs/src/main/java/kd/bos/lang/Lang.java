// Stand-in for the host platform: the language of the current request; zh_CN is the only one here.
package kd.bos.lang;

public enum Lang {

    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
