/*
 * Holds a display-side snapshot of a task in which every field is nullable, built either directly
 * or from a za.cyvevan.Task. The secondary constructor copies the domain task and stamps
 * lastUpdated with a given or current time. Three nested enums tie priority, resolution and status
 * to color, string and icon resource IDs. Each enum's parse turns free text (a constant name or
 * its localized label) into a constant and falls back to UNKNOWN. allChoices builds pickable lists
 * whose keys are constant names, so a chosen key parses back.
 */
package za.cyvevan.presentation

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.privorix.agent.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import za.cyvevan.AccountState
import za.cyvevan.Agent
import za.cyvevan.Iso8601Value
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.registration.fields.Choice

class Task(
    val accountNumber: String? = null,
    val accountQid: String? = null,
    val accountState: AccountState? = null,
    val assignee: Agent? = null,
    val attributeValueList: List<AttributeValue>? = null,
    val closedDate: Iso8601Value? = null,
    val dueDate: Iso8601Value? = null,
    val instruction: String? = null,
    val lastUpdated: Iso8601Value? = null,
    val number: String? = null,
    val priority: Priority? = null,
    val qid: String? = null,
    val resolution: Resolution? = null,
    val status: Status? = null,
    val title: String? = null
) {
    /**
     * Copies the domain task field by field and wraps the assignee stub in an Agent only when it
     * is present. The value parameter becomes lastUpdated; it defaults to the current instant's
     * milliseconds in the device's default time zone and is evaluated on each call.
     */
    constructor(task: za.cyvevan.Task, value: Iso8601Value = Iso8601Value(DateTime.now(DateTimeZone.getDefault()).millis)) :
            this(
            task.accountNumber,
            task.accountQid,
            task.accountState,
            task.assigneeStub?.let { Agent(it) },
            task.attributeValueList,
            task.closedWhen,
            task.dueWhen,
            task.instruction,
            value,
            task.number,
            task.priority,
            task.qid,
            task.resolution,
            task.status,
            task.type
        )

    /**
     * Recomputed on every read: the text of the first attribute flagged as a task channel, or null
     * when the list is null or no attribute is flagged.
     */
    val channel: String? get() = attributeValueList?.find { it.isTaskChannel }?.text

    /**
     * Every field defaults to -1, meaning no resource. That is what UNKNOWN carries, and what the
     * label pass in parse skips.
     */
    enum class Priority(@ColorRes val backgroundColorId: Int = -1,
                        @StringRes val stringId: Int = -1,
                        @ColorRes val textColorId: Int = -1) {
        HIGH(R.color.error_lightest, R.string.high, R.color.error_dark),
        MEDIUM(R.color.tertiary_lighter, R.string.medium, R.color.tertiary_default),
        LOW(R.color.gray_lightest, R.string.low, R.color.gray_dark),
        UNKNOWN();

        companion object {
            /**
             * Matching by name runs first and ignores case, so "high" returns HIGH without
             * touching resources. Only then is each constant's localized label compared, skipping
             * -1 IDs. Null input, no match, or any exception thrown while reading strings all
             * yield UNKNOWN, so callers never receive null.
             */
            fun parse(context: Context, value: String?): Priority {
                return try {
                    value?.let {
                        fun parseHelper(): Priority? {
                            for (i in Priority.values()) {
                                if (i.name.equals(it, true)) return i
                            }

                            for (k in Priority.values()) {
                                if (k.stringId != -1 && context.getString(k.stringId).equals(it, true)) return k
                            }

                            return null
                        }
                        parseHelper()
                    } ?: UNKNOWN
                } catch (e: Exception) {
                    UNKNOWN
                }
            }

            fun allChoices(context: Context): List<Choice> {
                val array = Priority.values()
                val els: MutableList<Priority> = ArrayList()
                array.forEach { els.add(it) }
                // UNKNOWN is dropped because its -1 stringId cannot be resolved. Keys are the
                // constant names, so a selected key passed back to parse hits the name match.
                return els
                    .filter { it != UNKNOWN }
                    .map {
                        Choice(
                            text = context.getString(it.stringId),
                            key = it.toString()
                        )
                    }
            }
        }
    }

    enum class Resolution(@DrawableRes val iconId: Int = -1, @StringRes val stringId: Int = -1) {
        COMPLETED(R.drawable.ic_check_circle_outline_24px, R.string.completed),
        NOT_COMPLETED(R.drawable.ic_top_right_no, R.string.not_completed),
        PARTIALLY_COMPLETED(R.drawable.ic_remove_circle_outline_24px, R.string.partially_completed),
        UNKNOWN;

        companion object {
            /**
             * Uses the same two-pass lookup as Priority.parse: constant name first, then localized
             * label, and UNKNOWN otherwise.
             */
            fun parse(context: Context, value: String?): Resolution {
                return try {
                    value?.let {
                        fun parseHelper(): Resolution? {
                            for (i in Resolution.values()) {
                                if (i.name.equals(it, true)) return i
                            }

                            for (k in Resolution.values()) {
                                if (k.stringId != -1 && context.getString(k.stringId).equals(it, true)) return k
                            }

                            return null
                        }
                        parseHelper()
                    } ?: UNKNOWN
                } catch (e: Exception) {
                    UNKNOWN
                }
            }

            fun allChoices(context: Context): List<Choice> {
                // The order is fixed here rather than taken from declaration order, which puts
                // PARTIALLY_COMPLETED between the other two. UNKNOWN is excluded.
                return listOf(COMPLETED, PARTIALLY_COMPLETED, NOT_COMPLETED)
                    .map {
                        Choice(
                            iconId = it.iconId,
                            text = context.getString(it.stringId),
                            key = it.toString()
                        )
                    }
            }
        }
    }

    enum class Status(@ColorRes val backgroundColorId: Int = -1,
                      @ColorRes val strokeColorId: Int = -1,
                      @ColorRes val textColorId: Int = -1,
                      @StringRes val textId: Int = -1) {
        CLOSED(R.color.gray_lighter, R.color.gray_dark, R.color.gray_darker, R.string.closed),
        OPEN(R.color.primary_lightest, R.color.primary_default, R.color.primary_dark, R.string.open),
        UNKNOWN;

        companion object {
            /**
             * Matches the name, then the textId label, and returns UNKNOWN on null, a miss or an
             * exception; Status offers no allChoices.
             */
            fun parse(context: Context, value: String?): Status {
                return try {
                    value?.let {
                        fun parseHelper(): Status? {
                            for (i in values()) if (i.name.equals(it, true)) return i

                            for (k in values()) {
                                if (k.textId != -1 && context.getString(k.textId).equals(it, true)) return k
                            }

                            return null
                        }
                        parseHelper()
                    } ?: UNKNOWN
                } catch (e: Exception) {
                    UNKNOWN
                }
            }
        }
    }

    /**
     * Declared empty; it still gives Task.Companion as a receiver for extension functions.
     */
    companion object
}
