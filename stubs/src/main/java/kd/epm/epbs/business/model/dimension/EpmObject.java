// Stand-in for the other application's module (epbs): the id, number and name its model DTOs share.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.ILocaleString;

public abstract class EpmObject {

    private final long id;
    private final String number;
    private final ILocaleString name;

    protected EpmObject(long id, String number, ILocaleString name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public ILocaleString getName() {
        return name;
    }
}
