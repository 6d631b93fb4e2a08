// Stand-in for the host platform: how a form opens.
package kd.bos.form;

public enum ShowType {

    /**
     * Only Modal is defined in this stub, unlike the platform's ShowType, which has further modes
     * such as MainNewTabPage.
     */
    Modal(0);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
