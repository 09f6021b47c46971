// Stand-in for Expo Calendar's create-event dialog records (expo-calendar, expo.modules.calendar.dialogs).
package expo.modules.calendar.dialogs

import java.io.Serializable

data class CreatedEventOptions(
    val title: String? = null,
    val allDay: Boolean? = null,
    val notes: String? = null,
    val location: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val timeZone: String? = null,
    val availability: Availability? = null,
    val recurrenceRule: RecurrenceRule? = null,
    val startNewActivityTask: Boolean = false
) : Serializable

/** Values of `CalendarContract.Events.AVAILABILITY`. */
enum class Availability(val contentProviderValue: Int) { BUSY(0), FREE(1), TENTATIVE(2) }

data class RecurrenceRule(
    val frequency: String,
    val interval: Int? = null,
    val occurrence: Int? = null
) : Serializable {
    fun toRuleString(): String = listOfNotNull(
        "FREQ=${frequency.uppercase()}",
        interval?.let { "INTERVAL=$it" },
        occurrence?.let { "COUNT=$it" }
    ).joinToString(";")
}

class CreateEventIntentResult
