package kd.fi.bcm.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation: successful while it holds no message.
 */
public class ResultBox {

    private final List<String> messages = new ArrayList<>();

    public static ResultBox success() {
        return new ResultBox();
    }

    public static ResultBox fail(String message) {
        ResultBox box = new ResultBox();
        box.messages.add(message);
        return box;
    }

    public boolean isNotSuccess() {
        return !messages.isEmpty();
    }

    public String getMessageText() {
        return String.join("\n", messages);
    }

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
