package za.ui

import android.content.Intent
import android.widget.RemoteViewsService

/** Feeds the tasks widget's list below Android 12, where it needs a remote adapter. */
class WidgetTasksRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = WidgetRemoteViewsFactory(applicationContext)
}
