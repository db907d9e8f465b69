package za.veldaro

/**
 * Has no members; EventProcessor takes a nullable instance.
 */
interface Tracker
