// Stand-in for the host platform: localized text, one entry per language key.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString(String text) {
        put("zh_CN", text);
    }

    @Override
    public String toString() {
        return get("zh_CN");
    }
}
