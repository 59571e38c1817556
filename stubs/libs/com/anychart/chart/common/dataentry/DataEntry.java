// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn, the
// settings, series and data given are kept so they can be read back.
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;
import java.util.Map;

/** One data row: named fields such as "x", "value", "value2". */
public class DataEntry {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Number value) { values.put(key, value); }

    public void setValue(String key, String value) { values.put(key, value); }

    public void setValue(String key, Boolean value) { values.put(key, value); }

    /** Stand-in accessor: the value stored under key, or null. */
    public Object getValue(String key) { return values.get(key); }
}
