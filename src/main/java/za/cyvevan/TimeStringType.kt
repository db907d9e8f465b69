/*
 * Groups the Android string resource ids used to phrase one kind of event time, such as created,
 * due or synced, relative to the current day. Each constant supplies four required ids: a
 * weekday-plus-time form, a date-only form, a today form and a yesterday form. Only DUE_WHEN also
 * supplies tomorrow and upcoming forms, because a due time can lie in the future.
 */
package za.cyvevan

import androidx.annotation.StringRes
import com.privorix.agent.R

enum class TimeStringType(
    @StringRes val dayAtTime: Int,
    @StringRes val onDate: Int,
    @StringRes val todayAtTime: Int,
    @StringRes val yesterdayAtTime: Int,
    @StringRes val tomorrowAtTime: Int? = null,
    @StringRes val futureDayAtTime: Int? = null
) {
    APPROVED_WHEN(
        R.string.approved_day_at_time,
        R.string.approved_on_date,
        R.string.approved_today_at_time,
        R.string.approved_yesterday_at_time
    ),
    CLOSED_WHEN(
        R.string.closed_day_at_time,
        R.string.closed_on_date,
        R.string.closed_today_at_time,
        R.string.closed_yesterday_at_time
    ),
    CREATED_WHEN(
        R.string.created_day_at_time,
        R.string.created_on_date,
        R.string.created_today_at_time,
        R.string.created_yesterday_at_time
    ),
    /**
     * The only constant that passes all six ids; its last two fill the tomorrow and future slots
     * in that order.
     */
    DUE_WHEN(
        R.string.due_day_at_time,
        R.string.due_on_date,
        R.string.due_today_at_time,
        R.string.due_yesterday_at_time,
        R.string.due_tomorrow_at_time,
        R.string.due_upcoming_at_time
    ),
    GROUP_SYNCED_WHEN(
        R.string.group_synced_day_at_time,
        R.string.group_synced_on_date,
        R.string.group_synced_today_at_time,
        R.string.group_synced_yesterday_at_time
    ),
    GROUPS_SYNCED_WHEN(
        R.string.group_list_synced_day_at_time,
        R.string.group_list_synced_on_date,
        R.string.group_list_synced_today_at_time,
        R.string.group_list_synced_yesterday_at_time
    ),
    REJECTED_WHEN(
        R.string.rejected_day_at_time,
        R.string.rejected_on_date,
        R.string.rejected_today_at_time,
        R.string.rejected_yesterday_at_time
    ),
    DENIED_WHEN(
        R.string.denied_day_at_time,
        R.string.denied_on_date,
        R.string.denied_today_at_time,
        R.string.denied_yesterday_at_time
    ),
    REGISTERED_WHEN(
        R.string.registered_day_at_time,
        R.string.registered_on_date,
        R.string.registered_today_at_time,
        R.string.registered_yesterday_at_time
    ),
    RESUBMITTED_WHEN(
        R.string.resubmitted_day_at_time,
        R.string.resubmitted_on_date,
        R.string.resubmitted_today_at_time,
        R.string.resubmitted_yesterday_at_time
    ),
    SUBMITTED_WHEN(
        R.string.submitted_day_at_time,
        R.string.submitted_on_date,
        R.string.submitted_today_at_time,
        R.string.submitted_yesterday_at_time
    ),
    SYNCED_WHEN(
        R.string.synced_day_at_time,
        R.string.synced_on_date,
        R.string.synced_today_at_time,
        R.string.synced_yesterday_at_time
    ),
    USER_LIST_SYNCED_WHEN(
        R.string.user_list_synced_day_at_time,
        R.string.user_list_synced_on_date,
        R.string.user_list_synced_today_at_time,
        R.string.user_list_synced_yesterday_at_time
    )
}
