// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn, the
// settings, series and data given are kept so they can be read back.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

/** A data set; mapAs() views it with a field mapping. */
public class Set {
    private final List<DataEntry> data = new ArrayList<>();

    public static Set instantiate() { return new Set(); }

    public void data(List<DataEntry> entries) {
        data.clear();
        data.addAll(entries);
    }

    public Mapping mapAs(String mapping) { return new Mapping(this, mapping); }

    /** Stand-in accessor: the rows given to data(). */
    public List<DataEntry> getData() { return data; }
}
