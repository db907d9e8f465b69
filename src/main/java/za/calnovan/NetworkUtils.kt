package za.calnovan

/**
 * Handed to the form, payment and sync presenters; the network state itself is read through
 * za.NetworkMonitor.
 */
class NetworkUtils
