package vn.go.fenvibex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private final DateUtil util = DateUtil.INSTANCE;

    @Test
    public void tetFallsOnTheVietnameseNewMoonBothWays() {
        // {solar d, m, y} of lunar 1/1: 1985 and 2007 differ from China's (UTC+8) calendar.
        int[][] tet = {{21, 1, 1985}, {17, 2, 2007}, {22, 1, 2023}, {10, 2, 2024}, {29, 1, 2025}};
        // Each Tet date must convert both ways, so the two methods agree on lunar 1/1 of that
        // year.
        for (int[] day : tet) {
            // solarToLunar returns {day, month, year, leap}, and the last field is 0 for a regular
            // month.
            assertArrayEquals(new int[]{1, 1, day[2], 0}, util.solarToLunar(day[0], day[1], day[2]));
            assertArrayEquals(day, util.lunarToSolar(1, 1, day[2]));
        }
        // The eve still belongs to the old lunar year.
        assertArrayEquals(new int[]{30, 12, 2023, 0}, util.solarToLunar(9, 2, 2024));
    }

    @Test
    public void aLeapMonthFollowsItsRegularMonthAndIsSkippedFromTheLunarSide() {
        // 2023 (Quý Mão) has a leap second month from 22/3 to 19/4.
        assertArrayEquals(new int[]{30, 2, 2023, 0}, util.solarToLunar(21, 3, 2023));
        // The day after regular 30/2 opens the leap second month, flagged by 1 in the fourth
        // field.
        assertArrayEquals(new int[]{1, 2, 2023, 1}, util.solarToLunar(22, 3, 2023));
        assertArrayEquals(new int[]{1, 3, 2023, 0}, util.solarToLunar(20, 4, 2023));
        // lunarToSolar takes no leap flag and gives the regular month, so 1/3 falls after the leap
        // month ends.
        assertArrayEquals(new int[]{20, 4, 2023}, util.lunarToSolar(1, 3, 2023));
        assertArrayEquals(new int[]{20, 2, 2023}, util.lunarToSolar(1, 2, 2023));
        // Month 11 holds the winter solstice, so it starts in the solar year of its name.
        assertArrayEquals(new int[]{1, 12, 2024}, util.lunarToSolar(1, 11, 2024));
    }

    @Test
    public void yearNamesAndMonthLengths() {
        assertEquals("Giáp Thìn", util.getLunarYearName(2024));
        assertEquals("Ất Tỵ", util.getLunarYearName(2025));
        assertEquals("Ất Sửu", util.getLunarYearName(1985));
        assertEquals("Canh Tý", util.getLunarYearName(1000));
        assertEquals("Quý Hợi", util.getLunarYearName(2043));
        assertEquals(28, util.getDaysInMonth(2, 2023));
        assertEquals(29, util.getDaysInMonth(2, 2024));
        assertEquals(29, util.getDaysInMonth(2, 1100)); // Julian before 1582
        assertEquals(30, util.getLunarDaysInMonth(11, 2024));
        assertEquals(29, util.getLunarDaysInMonth(12, 2024));
    }
}
