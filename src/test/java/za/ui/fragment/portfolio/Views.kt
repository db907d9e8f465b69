package za.ui.fragment.portfolio

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import za.AppTest

/** The texts shown under [view], in order. */
fun texts(view: View?): List<String> = when {
    view == null || view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOfNotNull((view as? TextView)?.text?.toString())
}

/** The texts shown under the view [id], none while it is not there. */
fun AppTest.texts(id: Int): List<String> = texts(activity.findViewById<View?>(id))

/** Taps the shown view holding [text] (or the nearest clickable view around it). */
fun AppTest.tap(text: String, root: View = activity.window.decorView) {
    fun find(view: View): View? = if (view is ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else view.takeIf { it is TextView && texts(it).isNotEmpty() && it.text.toString() == text }
    var found = find(root) ?: error("no \"$text\" shown")
    while (!found.hasOnClickListeners()) found = found.parent as View
    found.performClick()
    waitFor("the tap") { true }
}
