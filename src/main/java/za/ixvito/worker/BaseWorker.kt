package za.ixvito.worker

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

/**
 * The workers' common base: a coroutine worker whose input the refresh classes read as the extras of
 * an Intent, the form they were written for.
 */
abstract class BaseWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    fun Data.toIntent(): Intent = Intent().putExtras(bundleOf(*keyValueMap.toList().toTypedArray()))
}
