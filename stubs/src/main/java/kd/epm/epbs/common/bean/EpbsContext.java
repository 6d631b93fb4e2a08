// Stand-in for the other application's module: the payload of a call.
package kd.epm.epbs.common.bean;

public class EpbsContext {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
