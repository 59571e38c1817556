package vn.go.fenvibex.model

/** The Covid-19 totals of one province. */
class ItemCovidProvince(val name: String?, val cases: Long, val treating: Long, val recovered: Long, val deaths: Long)
