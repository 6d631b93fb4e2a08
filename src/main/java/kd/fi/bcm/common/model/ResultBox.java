/*
 * Collects messages from a batch operation along with an optional result object; any message marks
 * the outcome as not successful.
 */
package kd.fi.bcm.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages collected by a batch operation.
 */
public class ResultBox {

    private final List<String> messages = new ArrayList<>();

    public void addMessage(String message) {
        messages.add(message);
    }

    public String getMessageText() {
        // Joins the messages in insertion order with newlines; with no messages it returns an
        // empty string.
        return String.join("\n", messages);
    }

    /**
     * Any payload the caller attaches; it has no effect on success.
     */
    private Object data;

    /** An outcome is successful while it holds no message. */
    public static ResultBox success() {
        return new ResultBox();
    }

    public static ResultBox fail(String message) {
        ResultBox box = new ResultBox();
        box.addMessage(message);
        return box;
    }

    public boolean isNotSuccess() {
        return !messages.isEmpty();
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
