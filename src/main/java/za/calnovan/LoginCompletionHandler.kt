package za.calnovan

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object LoginCompletionHandler : DefaultLifecycleObserver {
    private var pendingAction: (() -> Unit)? = null
    private var registeredLifecycle: Lifecycle? = null

    fun completeLoginWhenResumed(
        activity: AppCompatActivity,
        action: () -> Unit
    ) {
        // Already resumed: run now and store nothing.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            action()
            return
        }

        // Only the latest action is kept; an earlier pending one is replaced.
        pendingAction = action
        // The observer is added once to each activity seen (a recreated activity is a new one);
        // later calls for the same activity only replace the action.
        if (registeredLifecycle !== activity.lifecycle) {
            activity.lifecycle.addObserver(this)
            registeredLifecycle = activity.lifecycle
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        pendingAction?.invoke()
        // Cleared after running, so the action fires on one resume only.
        pendingAction = null
    }
}
