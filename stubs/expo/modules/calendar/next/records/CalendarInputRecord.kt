// Stand-in for Expo Calendar's calendar input records (expo-calendar, expo.modules.calendar.next.records).
package expo.modules.calendar.next.records

data class CalendarInputRecord(
    val source: Source? = null,
    val allowedAttendeeTypes: List<AttendeeType>? = null,
    val allowedAvailabilities: List<String>? = null,
    val allowedReminders: List<AlarmMethod>? = null,
    val accessLevel: CalendarAccessLevel? = null,
    val color: Int? = null,
    val title: String? = null,
    val timeZone: String? = null,
    val isPrimary: Boolean? = null,
    val name: String? = null,
    val ownerAccount: String? = null,
    val isSynced: Boolean? = null,
    val isVisible: Boolean? = null
)

data class Source(val name: String? = null, val type: String? = null, val isLocalAccount: Boolean? = null)

enum class AttendeeType { NONE, REQUIRED, OPTIONAL, RESOURCE }

enum class AlarmMethod { ALERT, ALARM, EMAIL, SMS, DEFAULT }

enum class CalendarAccessLevel { OWNER, FREEBUSY, CONTRIBUTOR, RESPOND, READ, OVERRIDE, ROOT, EDITOR, NONE }
