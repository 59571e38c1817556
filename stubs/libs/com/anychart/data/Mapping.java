// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A view of a Set through a field mapping such as { x: 'x', value: 'value2' }. */
public class Mapping {
    private final Set set;
    private final String mapping;

    Mapping(Set set, String mapping) {
        this.set = set;
        this.mapping = mapping;
    }

    // Stand-in accessors.
    public Set getSet() { return set; }

    public String getMapping() { return mapping; }

    /** The data field that feeds role (e.g. "value"), or role itself when the mapping names none. */
    public String fieldFor(String role) {
        Matcher m = Pattern.compile("\\b" + Pattern.quote(role) + "\\s*:\\s*[\"']([^\"']*)[\"']").matcher(mapping);
        return m.find() ? m.group(1) : role;
    }

    /** The mapped values of role for every row, in row order. */
    public List<Object> values(String role) {
        String field = fieldFor(role);
        List<Object> out = new ArrayList<>();
        for (DataEntry e : set.getData()) {
            out.add(e.getValue(field));
        }
        return out;
    }
}
