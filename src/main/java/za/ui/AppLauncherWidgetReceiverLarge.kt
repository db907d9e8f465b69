package za.ui

/**
 * Distinct receiver class for the large launcher widget; all behaviour is
 * inherited from AppLauncherWidgetManager.
 */
class AppLauncherWidgetReceiverLarge : AppLauncherWidgetManager()
