/*
 * The calendar side of CalendarAdapter: what the caller hands in to reach the calendar provider,
 * the records it saves and reads, and the date format of the event options.
 */
package unnamed

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface CalendarResolver

/** The caller's access to the calendar provider; called on `Dispatchers.IO`. */
interface CoroutineScopeHolder {
    fun insertCalendar(record: CalendarRecord): SavedCalendar
    fun loadCalendars(): List<CalendarEventRecord>
    fun findCalendar(id: Long): CalendarEventRecord?
}

/** What an insert returns: the new row's id. */
class SavedCalendar(val id: Long)

fun interface RecordConverter { fun convert(record: CalendarEventRecord): Any? }

data class CalendarRecord(
    val sourceName: String?,
    val sourceType: String?,
    val attendeeTypes: List<AttendeeTypeMapping>,
    val availabilities: List<AvailabilityMapping>,
    val reminders: List<AlarmMethodMapping>,
    val accessMode: CalendarAccessMode?,
    val color: Int?,
    val title: String?,
    val timeZone: String?,
    val primary: Boolean,
    val name: String?,
    val ownerAccount: String?,
    val synced: Boolean,
    val visible: Boolean
)

data class CalendarEventRecord(
    val id: Long,
    val sourceName: String?,
    val sourceType: String?,
    val attendeeTypes: List<AttendeeTypeMapping>,
    val availabilities: List<AvailabilityMapping>,
    val reminders: List<AlarmMethodMapping>,
    val accessMode: CalendarAccessMode?,
    val color: Int?,
    val title: String?,
    val timeZone: String?,
    val primary: Boolean,
    val name: String?,
    val ownerAccount: String?,
    val synced: Boolean,
    val visible: Boolean
)

enum class AttendeeTypeMapping { NONE, REQUIRED, OPTIONAL, RESOURCE }

enum class AvailabilityMapping { BUSY, FREE, TENTATIVE }

enum class AlarmMethodMapping { ALERT, ALARM, EMAIL, SMS, DEFAULT }

enum class CalendarAccessMode { OWNER, FREEBUSY, CONTRIBUTOR, RESPOND, READ, OVERRIDE, ROOT, EDITOR, NONE }

object DateFormatHolder {
    /** ISO-8601 with milliseconds and an offset or `Z`; a text it cannot parse gives null. */
    val formatter: SimpleDateFormat = object : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US) {
        override fun parse(source: String): Date? = parse(source, ParsePosition(0))
    }
}
