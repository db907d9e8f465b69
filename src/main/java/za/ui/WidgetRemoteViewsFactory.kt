/*
 * Supplies task rows to an app widget's collection view. onDataSetChanged blocks until the
 * persistence observable delivers its first task list or an error, then stores the list in the
 * volatile taskList. getCount and getViewAt read that list; each row is filled through
 * TaskViewHelper and given a fill-in intent that carries the task's qid.
 */
package za.ui

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import timber.log.Timber
import za.RennezoAgentApp
import za.cyvevan.presentation.Task
import za.ui.recycler.TaskViewHelper

class WidgetRemoteViewsFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {
  /**
   * Volatile because onDataSetChanged writes it while the other callbacks read it, and these can
   * run on different threads.
   */
  @Volatile
  private var taskList: List<Task> = listOf()

  override fun onCreate() {}

  /**
   * The load runs on the io scheduler and the result is delivered on the main thread. This method
   * waits for the first result and assigns taskList before returning.
   */
  override fun onDataSetChanged() {

    // The latch is counted down on success and on error, so await always returns. After an error
    // newList stays null and the previous taskList is kept.
    val loaded = CountDownLatch(1)
    var newList: List<Task>? = null
    val tasksDisp = CompositeDisposable()
    with(tasksDisp) {
      add(
          RennezoAgentApp.persistence.observe {
            RennezoAgentApp.persistence.getTaskList(context)
          }
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({
                newList = it
                loaded.countDown()
              }) {
                Timber.e(it)
                loaded.countDown()
              }
      )
    }
    // Must not run on the main thread: the subscriber is delivered there, so the latch would never
    // be released and this call would block for good.
    loaded.await()
    newList?.let { taskList = it }

  }

  override fun onDestroy() {}

  override fun getCount(): Int {
    return taskList.size
  }

  override fun getViewAt(position: Int): RemoteViews {
    val rv = RemoteViews(context.packageName, R.layout.widget_task_list_item)
    // A position beyond the list returns an empty row layout with no task data and no click
    // intent.
    if (position < taskList.size) {
      val task = taskList[position]
      TaskViewHelper.fillTaskData(
        context,
        task,
        rv,
        R.id.widget_task_title,
        R.id.widget_task_time,
        R.id.widget_task_priority
      )
      val fillInIntent = Intent()
      // The framework merges this fill-in intent into the collection's pending intent template, so
      // a tap delivers the task's qid under TASK_QID.
      fillInIntent.putExtra("TASK_QID", task.qid)
      rv.setOnClickFillInIntent(R.id.task_item_container, fillInIntent)
    }
    return rv
  }

  override fun getLoadingView(): RemoteViews? {
    return null
  }

  override fun getViewTypeCount(): Int {
    return 1
  }

  override fun getItemId(position: Int): Long {
    // Ids are plain positions and hasStableIds is false, so a row's id changes whenever the list
    // reorders.
    return position.toLong()
  }

  override fun hasStableIds(): Boolean {
    return false
  }
}
