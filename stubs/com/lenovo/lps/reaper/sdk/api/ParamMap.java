/*
 * Stand-in for ParamMap of the maker's analytics SDK (com.lenovo.lps.reaper.sdk), which no package
 * registry serves: the extra values of one event, in the order they were put.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamMap {
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
