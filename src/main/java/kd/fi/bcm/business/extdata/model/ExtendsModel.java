/*
 * Loads one bcm_extendsmodel by id in the constructor, then loads its dimension and field entry
 * rows by extmodelid, sorted by sequence. Everything is read once at construction; the getters
 * only return what was loaded. An unknown id leaves number and group number null.
 */
package kd.fi.bcm.business.extdata.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A business (extension) model, bcm_extendsmodel, with its dimensions (bcm_extmodeldim) and its
 * fields (bcm_extmodelfield), each in sequence order. An unknown id gives a model with no entries.
 */
public class ExtendsModel {

    /**
     * Lists are created empty up front, so a missing model still yields empty lists rather than
     * null.
     */
    private final List<DimFieldEntry> dimFieldEntry = new ArrayList<>();
    private final List<ExtFieldEntry> extFieldEntry = new ArrayList<>();
    private String number;
    private String extendsGroupNumber;

    public ExtendsModel(Long extendsModelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_extendsmodel", "id,number,extendsgroup",
                new QFilter("id", "=", extendsModelId).toArray());
        if (model != null) {
            number = model.getString("number");
            // The group's number is read through the extendsgroup reference path named in the
            // selector.
            extendsGroupNumber = model.getString("extendsgroup.number");
            // Dimension entries load before field entries, and each kind keeps its own sequence
            // order.
            for (DynamicObject row : entries("bcm_extmodeldim", extendsModelId)) {
                dimFieldEntry.add(new DimFieldEntry(row));
            }
            for (DynamicObject row : entries("bcm_extmodelfield", extendsModelId)) {
                extFieldEntry.add(new ExtFieldEntry(row));
            }
        }
    }

    /**
     * The same selector serves both entry kinds. DimFieldEntry reads dimension and ExtFieldEntry
     * reads extfield, while both share isnecessary and uniquecheck.
     */
    private static DynamicObject[] entries(String entity, Long extendsModelId) {
        return BusinessDataServiceHelper.load(entity, "id,dimension,extfield,isnecessary,uniquecheck",
                new QFilter("extmodelid", "=", extendsModelId).toArray(), "sequence");
    }

    /**
     * The returned list is the model's own, so a caller's change alters this model.
     */
    public List<DimFieldEntry> getDimFieldEntry() {
        return dimFieldEntry;
    }

    public List<ExtFieldEntry> getExtFieldEntry() {
        return extFieldEntry;
    }

    public String getNumber() {
        return number;
    }

    public String getExtendsGroupNumber() {
        return extendsGroupNumber;
    }
}
