package kd.fi.bcm.business.extdata.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A business (extension) model, bcm_extendsmodel, with its dimension entries (dimentry) and its
 * field entries (fieldentry). An unknown id gives a model with no entries.
 */
public class ExtendsModel {

    private final List<DimFieldEntry> dimFieldEntry = new ArrayList<>();
    private final List<ExtFieldEntry> extFieldEntry = new ArrayList<>();
    private String number;
    private String extendsGroupNumber;

    public ExtendsModel(Long extendsModelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_extendsmodel", "id,number,extendsgroup,dimentry,fieldentry",
                new QFilter("id", "=", extendsModelId).toArray());
        if (model != null) {
            number = model.getString("number");
            extendsGroupNumber = model.getString("extendsgroup.number");
            entries(model, "dimentry").forEach(row -> dimFieldEntry.add(new DimFieldEntry(row)));
            entries(model, "fieldentry").forEach(row -> extFieldEntry.add(new ExtFieldEntry(row)));
        }
    }

    private static List<DynamicObject> entries(DynamicObject model, String name) {
        Object rows = model.get(name);
        return rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows : new ArrayList<>();
    }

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
