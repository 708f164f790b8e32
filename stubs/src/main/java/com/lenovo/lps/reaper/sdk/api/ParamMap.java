// Stand-in for the analytics SDK's ParamMap (not served by any registry here), written from the app's callers.
package com.lenovo.lps.reaper.sdk.api;

import java.util.TreeMap;

/** An event's extra parameters, each in a numbered slot. */
public class ParamMap {
    private final TreeMap<Integer, String> slots = new TreeMap<>();

    public void put(int index, String key, String value) {
        slots.put(index, key + "=" + value);
    }

    @Override
    public String toString() {
        return String.join(", ", slots.values());
    }
}
