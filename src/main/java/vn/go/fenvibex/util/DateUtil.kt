package vn.go.fenvibex.util

import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin

/**
 * The Vietnamese lunar calendar (UTC+7): a lunar month starts on the day of a new moon, month 11
 * holds the winter solstice, and in a 13-month year the first month without a major solar term
 * is the leap month. New moons and sun longitudes follow Meeus' astronomical formulas; dates
 * before 15/10/1582 are Julian, as in java.util.GregorianCalendar.
 */
object DateUtil {
    /**
     * Hours east of UTC. Divided by 24 it becomes a fraction of a day.
     */
    private const val TIME_ZONE = 7.0
    private const val SYNODIC_MONTH = 29.530588853
    private const val NEW_MOON_1900 = 2415021.076998695
    private val CAN = arrayOf("Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý")
    private val CHI = arrayOf("Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi")

    private fun jdFromDate(dd: Int, mm: Int, yy: Int): Int {
        val a = (14 - mm) / 12
        val y = yy + 4800 - a
        val m = mm + 12 * a - 3
        val jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045
        // Day numbers below 2299161 fall before 15/10/1582, so the Julian formula without the
        // century corrections applies.
        return if (jd < 2299161) dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083 else jd
    }

    private fun jdToDate(jd: Int): IntArray {
        val b: Int
        val c: Int
        // The same 1582 cutoff as jdFromDate, in reverse.
        if (jd > 2299160) {
            val a = jd + 32044
            b = (4 * a + 3) / 146097
            c = a - b * 146097 / 4
        } else {
            b = 0
            c = jd + 32082
        }
        val d = (4 * c + 3) / 1461
        val e = c - 1461 * d / 4
        val m = (5 * e + 2) / 153
        return intArrayOf(e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10), b * 100 + d - 4800 + m / 10)
    }

    /** The local day number of the k-th new moon after 1/1/1900. */
    private fun newMoonDay(k: Int): Int {
        val t = k / 1236.85
        val t2 = t * t
        val t3 = t2 * t
        val dr = PI / 180
        val jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3 +
                0.00033 * sin((166.56 + 132.87 * t - 0.009173 * t2) * dr)
        val m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3
        val mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3
        val f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3
        val c1 = (0.1734 - 0.000393 * t) * sin(m * dr) + 0.0021 * sin(2 * dr * m) -
                0.4068 * sin(mpr * dr) + 0.0161 * sin(dr * 2 * mpr) - 0.0004 * sin(dr * 3 * mpr) +
                0.0104 * sin(dr * 2 * f) - 0.0051 * sin(dr * (m + mpr)) - 0.0074 * sin(dr * (m - mpr)) +
                0.0004 * sin(dr * (2 * f + m)) - 0.0004 * sin(dr * (2 * f - m)) - 0.0006 * sin(dr * (2 * f + mpr)) +
                0.0010 * sin(dr * (2 * f - mpr)) + 0.0005 * sin(dr * (2 * mpr + m))
        val deltaT = if (t < -11) 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
        else -0.000278 + 0.000265 * t + 0.000262 * t2
        // Adding 0.5 turns noon-based Julian dates into midnight-based day numbers. TIME_ZONE / 24
        // shifts the moment to local time before flooring, so a new moon at 20:00 UTC falls on the
        // next local day (03:00).
        return floor(jd1 + c1 - deltaT + 0.5 + TIME_ZONE / 24).toInt()
    }

    /** The sun's longitude at the start of local day jdn, as one of the 12 thirty-degree sectors. */
    private fun sunLongitude(jdn: Int): Int {
        // Subtracting TIME_ZONE / 24 turns local midnight of jdn into UT.
        val t = (jdn - 2451545.5 - TIME_ZONE / 24) / 36525
        val t2 = t * t
        val dr = PI / 180
        val m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2
        val l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2
        val dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * sin(dr * m) +
                (0.019993 - 0.000101 * t) * sin(dr * 2 * m) + 0.000290 * sin(dr * 3 * m)
        var l = (l0 + dl) * dr
        l -= PI * 2 * floor(l / (PI * 2))
        // The longitude is normalised to [0, 2π) and then split into 12 sectors. 270°, the winter
        // solstice, gives 9.
        return floor(l / PI * 6).toInt()
    }

    /** The first day of lunar month 11 (the month holding the winter solstice) of solar year yy. */
    private fun lunarMonth11(yy: Int): Int {
        val k = floor((jdFromDate(31, 12, yy) - 2415021) / SYNODIC_MONTH).toInt()
        val nm = newMoonDay(k)
        // A sector of 9 or more means the solstice has already passed at this new moon, so the
        // month holding it began one new moon earlier.
        return if (sunLongitude(nm) >= 9) newMoonDay(k - 1) else nm
    }

    /** How many months after month 11 (starting a11) the leap month comes. */
    private fun leapMonthOffset(a11: Int): Int {
        // a11 is itself a new-moon day, so adding 0.5 rounds to its exact index.
        val k = floor((a11 - NEW_MOON_1900) / SYNODIC_MONTH + 0.5).toInt()
        var i = 1
        var arc = sunLongitude(newMoonDay(k + i))
        var last: Int
        do {
            last = arc
            i++
            arc = sunLongitude(newMoonDay(k + i))
        } while (arc != last && i < 14)
        return i - 1
    }

    /** Returns the lunar day, month, year and 1 for a leap month (else 0). */
    fun solarToLunar(dd: Int, mm: Int, yy: Int): IntArray {
        val dayNumber = jdFromDate(dd, mm, yy)
        val k = floor((dayNumber - NEW_MOON_1900) / SYNODIC_MONTH).toInt()
        var monthStart = newMoonDay(k + 1)
        // The floor estimate can overshoot by one month. If the later new moon starts after the
        // day, the earlier one starts its month.
        if (monthStart > dayNumber) monthStart = newMoonDay(k)
        var a11 = lunarMonth11(yy)
        var b11 = a11
        var lunarYear: Int
        // If month 11 of yy starts on or after this month, the date lies before it. The span then
        // runs from the previous year's month 11, and the lunar year is yy.
        if (a11 >= monthStart) {
            lunarYear = yy
            a11 = lunarMonth11(yy - 1)
        } else {
            lunarYear = yy + 1
            b11 = lunarMonth11(yy + 1)
        }
        // Months are 29 or 30 days long, so dividing by 29 counts whole months exactly for spans
        // of up to 13 months (13 × 30 / 29 = 13).
        val diff = (monthStart - a11) / 29
        var leap = 0
        var lunarMonth = diff + 11
        // Twelve lunar months take about 354 days and thirteen about 384, so a gap of more than
        // 365 days means a leap year.
        if (b11 - a11 > 365) {
            val leapDiff = leapMonthOffset(a11)
            if (diff >= leapDiff) {
                lunarMonth = diff + 10
                if (diff == leapDiff) leap = 1
            }
        }
        if (lunarMonth > 12) lunarMonth -= 12
        // Months 11 and 12 just after a11 belong to the earlier lunar year. diff < 4 leaves room
        // for a leap month between them.
        if (lunarMonth >= 11 && diff < 4) lunarYear -= 1
        return intArrayOf(dayNumber - monthStart + 1, lunarMonth, lunarYear, leap)
    }

    /** Returns the solar day, month and year of a lunar date in a regular (not leap) month. */
    fun lunarToSolar(lunarDay: Int, lunarMonth: Int, lunarYear: Int): IntArray =
        jdToDate(newMoonDay(lunarMonthIndex(lunarMonth, lunarYear)) + lunarDay - 1)

    /** Days (29 or 30) in a regular (not leap) lunar month. */
    fun getLunarDaysInMonth(lunarMonth: Int, lunarYear: Int): Int {
        val k = lunarMonthIndex(lunarMonth, lunarYear)
        // These are consecutive new-moon days, so the result is 29 or 30.
        return newMoonDay(k + 1) - newMoonDay(k)
    }

    /** The new-moon number (after 1/1/1900) that starts a regular lunar month. */
    private fun lunarMonthIndex(lunarMonth: Int, lunarYear: Int): Int {
        val a11: Int
        val b11: Int
        // Months 1 to 10 follow month 11 of the previous solar year, while months 11 and 12 follow
        // month 11 of the same year.
        if (lunarMonth < 11) {
            a11 = lunarMonth11(lunarYear - 1)
            b11 = lunarMonth11(lunarYear)
        } else {
            a11 = lunarMonth11(lunarYear)
            b11 = lunarMonth11(lunarYear + 1)
        }
        val k = floor(0.5 + (a11 - NEW_MOON_1900) / SYNODIC_MONTH).toInt()
        var off = lunarMonth - 11
        // The offset is counted from month 11: month 11 gives 0, month 1 gives 2, month 10 gives
        // 11.
        if (off < 0) off += 12
        // The leap month repeats the number of the month before it, so regular months from the
        // leap offset on start one new moon later.
        if (b11 - a11 > 365 && off >= leapMonthOffset(a11)) off += 1
        return k + off
    }

    /** The Can Chi name of a lunar year, e.g. 2024 -> "Giáp Thìn". */
    fun getLunarYearName(year: Int): String = "${CAN[(year + 6) % 10]} ${CHI[(year + 8) % 12]}"

    /** Days in a solar month (1..12), Julian before the 1582 switch like the rest of this class. */
    fun getDaysInMonth(month: Int, year: Int): Int =
        GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
}
