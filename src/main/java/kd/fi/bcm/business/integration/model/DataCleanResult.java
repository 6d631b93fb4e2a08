/*
 * Holds clearing errors keyed by the scope they concern. An empty map means the clearing went
 * through, and callers add entries through the live map the getter returns.
 */
package kd.fi.bcm.business.integration.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a data clearing: the errors by what they concern (none: cleared).
 */
public class DataCleanResult {

    private final Map<String, String> errorMessage = new LinkedHashMap<>();

    public Map<String, String> getErrorMessage() {
        return errorMessage;
    }
}
