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
        return String.join("\n", messages);
    }

    public boolean isNotSuccess() {
        return !messages.isEmpty();
    }
}
