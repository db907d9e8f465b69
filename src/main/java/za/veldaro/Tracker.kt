package za.veldaro

/**
 * An analytics tracker; EventProcessor takes a nullable instance.
 */
interface Tracker {
    fun track(eventName: String, properties: Map<String, Any>?)

    fun identify(identity: String?)

    fun addUserProperties(properties: Map<String, Any>?)

    fun addEventProperties(properties: Map<String, Any>?)
}
