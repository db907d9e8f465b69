package za.cyvevan

import com.privorix.agent.R
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeStringTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val zone = DateTimeZone.getDefault()

    @Before fun fixNow() {
        DateTimeZone.setDefault(DateTimeZone.UTC)
        DateTimeUtils.setCurrentMillisFixed(DateTime(2024, 5, 15, 14, 30, DateTimeZone.UTC).millis)
    }

    @After fun releaseNow() {
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(zone)
    }

    private fun at(day: Int, hour: Int, minute: Int) =
        Iso8601Value(DateTime(2024, 5, day, hour, minute, DateTimeZone.UTC).millis)

    @Test fun pastTimesReadAsTodayYesterdayWeekdayOrDate() {
        val type = TimeStringType.REGISTERED_WHEN
        assertEquals(context.getString(type.todayAtTime, "9:05"), at(15, 9, 5).getTimeString(context, type))
        assertEquals(context.getString(type.yesterdayAtTime, "18:00"), at(14, 18, 0).getTimeString(context, type))
        assertEquals(context.getString(type.dayAtTime, "Mon", "10:00"), at(13, 10, 0).getTimeString(context, type))
        assertEquals(context.getString(type.onDate, "2024-05-01"), at(1, 10, 0).getTimeString(context, type))
    }

    @Test fun futureTimesNeedTheirOwnTextsAndNoTimeGivesNothing() {
        assertEquals(context.getString(R.string.due_tomorrow_at_time, "8:00"), at(16, 8, 0).getTimeString(context, TimeStringType.DUE_WHEN))
        assertEquals("", at(16, 8, 0).getTimeString(context, TimeStringType.CREATED_WHEN))
        assertEquals("", Iso8601Value(null).getTimeString(context, TimeStringType.DUE_WHEN))
    }
}
