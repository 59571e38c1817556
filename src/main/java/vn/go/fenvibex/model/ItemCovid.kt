package vn.go.fenvibex.model

/** The Covid-19 figures for Vietnam: update time, the four stat boxes, provinces and the daily chart. */
class ItemCovid(val time: String?, val general: General?, val provinces: List<ItemCovidProvince>?, val chart: Chart?) {

    /** Boxes 1..4 (cases, treating, recovered, deaths): totals and the latest day's figures. */
    class General(
        val isToday: Boolean?,
        val total1: String?, val total2: String?, val total3: String?, val total4: String?,
        val today1: String?, val today2: String?, val today3: String?, val today4: String?,
        val yesterday1: String?, val yesterday4: String?
    )

    /** Date labels (dd/MM/yyyy) and one value series per line. */
    class Chart(val labels: List<String>?, val data: List<Series>?)

    /**
     * values keeps only the entries that parsed as numbers, so it can be shorter than
     * Chart.labels.
     */
    class Series(val name: String?, val values: List<Number>?)
}
