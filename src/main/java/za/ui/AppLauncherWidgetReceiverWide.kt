package za.ui

/**
 * Distinct receiver class for the wide launcher widget; all behaviour is
 * inherited from AppLauncherWidgetManager.
 */
class AppLauncherWidgetReceiverWide : AppLauncherWidgetManager()
