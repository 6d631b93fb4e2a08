/*
 * Stores a default text, resource key and project, and resolves them through ResManager on each
 * call, so the result follows the language in effect at call time.
 */
package kd.fi.bcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * A text of an enum constant, loaded in the current language when asked for.
 */
public class MultiLangEnumBridge {

    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project, new Object[0]);
    }
}
