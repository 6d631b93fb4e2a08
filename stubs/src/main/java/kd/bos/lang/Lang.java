// Stand-in for the host platform: the languages; the current one is Chinese.
package kd.bos.lang;

public enum Lang {

    /**
     * Only zh_CN is defined in this stub, unlike the platform's Lang, which also lists other
     * languages such as en_US.
     */
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
