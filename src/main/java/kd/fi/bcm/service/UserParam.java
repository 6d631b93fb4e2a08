/*
 * Wraps a caller's parameter map and converts its entries on each read. The dimension getters pass
 * the raw value to LongUtil.toLong, and getPkList converts each element of a collection the same
 * way.
 */
package kd.fi.bcm.service;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.bcm.common.util.LongUtil;

/**
 * The dimension ids and bill ids of an adjustment operation call, read from its parameters.
 */
public class UserParam {

    /**
     * Held as passed, not copied, so changes the caller makes later show through every getter.
     */
    private final Map<String, Object> parameters;

    public UserParam(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Long getModel() {
        return LongUtil.toLong(parameters.get("model"));
    }

    public Long getScenario() {
        return LongUtil.toLong(parameters.get("scenario"));
    }

    public Long getYear() {
        return LongUtil.toLong(parameters.get("year"));
    }

    public Long getPeriod() {
        return LongUtil.toLong(parameters.get("period"));
    }

    public Long getOrg() {
        return LongUtil.toLong(parameters.get("org"));
    }

    public List<Long> getPkList() {
        Object pks = parameters.get("pkList");
        // pkList must be a Collection when present; a missing key gives an immutable empty list,
        // and any other type fails the cast.
        return pks == null ? Collections.emptyList() : ((Collection<?>) pks).stream().map(LongUtil::toLong).collect(Collectors.toList());
    }

    public Object getProperty(String key) {
        // Returns the raw value with no conversion.
        return parameters.get(key);
    }
}
