/*
 * Selects which of a model's template rows apply to a scenario, loading each row with its
 * sceneentry collection.
 */
package kd.fi.bcm.business.check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CheckUtil {

    /** Ids of the model's rows of the entity that apply to the scenario: its sceneentry names it, or is empty (all). */
    public static Collection<Long> getApplySceneTmpls(Long modelId, Long sceneId, String entity) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, "id,sceneentry", new QFilter("model", "=", modelId).toArray())) {
            DynamicObjectCollection scenes = (DynamicObjectCollection) row.get("sceneentry");
            // A missing or empty sceneentry means the row applies to every scenario; otherwise one
            // entry must carry the scenario id. Example: entries 5 and 7 match scene 7 but not
            // scene 9.
            if (scenes == null || scenes.isEmpty() || scenes.stream().anyMatch(s -> s.getLong("scenario") == sceneId)) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }
}
