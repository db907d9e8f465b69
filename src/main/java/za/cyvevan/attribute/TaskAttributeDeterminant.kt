package za.cyvevan.attribute

interface TaskAttributeDeterminant {

    val name: String

    /**
     * Exact, case-sensitive match, so "channel" does not count.
     */
    fun isTaskChannel(): Boolean = name == "Channel"

    fun isTaskType(): Boolean = name == "Type"
}
