// Stand-in for the host platform: the current UI session. Its open pages are the rows of entity
// host_page {pageid, formid, cache: {key: value}}; a page's cache is its row's "cache".
package kd.bos.mvc;

import java.util.Map;

import host.EntityStore;
import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The view of the open page; null when the session has no such page. */
    public IFormView getView(String pageId) {
        Map<String, Object> page = EntityStore.rows("host_page").stream()
                .filter(row -> pageId.equals(row.get("pageid"))).findFirst().orElse(null);
        if (page == null) {
            return null;
        }
        Map<?, ?> cache = page.get("cache") instanceof Map ? (Map<?, ?>) page.get("cache") : Map.of();
        return () -> key -> cache.get(key) == null ? null : cache.get(key).toString();
    }
}
