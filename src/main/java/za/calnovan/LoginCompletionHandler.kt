package za.calnovan

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object LoginCompletionHandler : DefaultLifecycleObserver {
    private var pendingAction: (() -> Unit)? = null
    private var hasRegistered = false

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
        // The observer is added once, to the first activity seen; later calls only replace the
        // action.
        if (!hasRegistered) {
            activity.lifecycle.addObserver(this)
            hasRegistered = true
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        pendingAction?.invoke()
        // Cleared after running, so the action fires on one resume only.
        pendingAction = null
    }
}
