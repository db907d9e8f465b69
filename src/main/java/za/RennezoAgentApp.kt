package za

import android.app.Application
import android.os.SystemClock

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

import org.joda.time.DateTime

import timber.log.Timber

import za.cyvevan.ExplicitNullIso8601Value
import za.cyvevan.ExplicitNullString
import za.cyvevan.Iso8601Value
import za.cyvevan.activation.unit_data.UnitData
import za.cyvevan.gson_adapter.ActivationUnitDataSerializer
import za.cyvevan.gson_adapter.ClientAttributeAdapterFactory
import za.cyvevan.gson_adapter.DateTimeTypeAdapter
import za.cyvevan.gson_adapter.EnumCaseAdapterFactory
import za.cyvevan.gson_adapter.ExplicitNullIso8601ValueAdapter
import za.cyvevan.gson_adapter.ExplicitNullStringAdapter
import za.cyvevan.gson_adapter.FormFieldAdapterFactory
import za.cyvevan.gson_adapter.OptionTreeTypeAdapter
import za.cyvevan.gson_adapter.RegistrationInputAdapterFactory
import za.cyvevan.registration.fields.OptionTree
import za.ixvito.jobs.HubActionJob
import za.ixvito.worker.AsyncJobRunnerWorker
import za.veldaro.ErrorReporter
import za.veldaro.ErrorReporterSentryImpl
import za.veldaro.EventProcessor
import za.zalneren.FileHandler
import za.zalneren.Persistence

/**
 * The application: builds, once per process and in the order their users need them, the objects
 * that activities, fragments, workers and widgets reach through the companion.
 */
open class RennezoAgentApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        reporter = ErrorReporterSentryImpl(this)
        gson = GsonBuilder()
            .registerTypeAdapterFactory(EnumCaseAdapterFactory.SINGLETON)
            .registerTypeAdapterFactory(ClientAttributeAdapterFactory())
            .registerTypeAdapterFactory(FormFieldAdapterFactory(this))
            .registerTypeAdapterFactory(RegistrationInputAdapterFactory(this))
            .registerTypeAdapterFactory(object : TypeAdapterFactory {
                @Suppress("UNCHECKED_CAST")
                override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
                    if (type.rawType == ExplicitNullIso8601Value::class.java) {
                        ExplicitNullIso8601ValueAdapter(gson.getAdapter(Iso8601Value::class.java)) as TypeAdapter<T>
                    } else null
            })
            .registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
            .registerTypeAdapter(UnitData::class.java, ActivationUnitDataSerializer())
            .registerTypeAdapter(ExplicitNullString::class.java, ExplicitNullStringAdapter())
            .registerTypeAdapter(OptionTree::class.java, OptionTreeTypeAdapter(this, FileHandler()))
            .create()
        persistence = Persistence(this, gson)
        eventProcessor = EventProcessor(null)
        networkMonitor = NetworkMonitor(this)
        requestMaker = RequestMaker(this, gson, persistence)
        EmbeddedAuthUtils.register(this, persistence)
        // Library manifests are not merged into the app's, so WorkManager's start-up provider is
        // absent: it is initialised here, unless a test application has set up its own first.
        if (WorkManagerImpl.getInstance() == null) WorkManager.initialize(this, Configuration.Builder().build())
    }

    companion object {
        @JvmStatic lateinit var persistence: Persistence
        @JvmStatic lateinit var gson: Gson
        @JvmStatic lateinit var requestMaker: RequestMaker
        @JvmStatic lateinit var eventProcessor: EventProcessor
        @JvmStatic lateinit var reporter: ErrorReporter
        @JvmStatic lateinit var networkMonitor: NetworkMonitor

        @JvmStatic val elapsedTimeMaker: () -> Long = { SystemClock.elapsedRealtime() }
        @JvmStatic val currentTimeProvider: () -> Long = { System.currentTimeMillis() }

        /** Set once the first sync after sign-in is done; a new session starts it again. */
        var initialized = false

        /** Every job the queue finishes, with the error it ended on (null when it went through). */
        val completionStream: PublishSubject<Pair<HubActionJob, Throwable?>> = PublishSubject.create()

        /** The job queue's state, which the network footer shows; the job runner publishes it, and a job queued offline the wait. */
        val statusStream: BehaviorSubject<AsyncJobRunnerWorker.State> =
            BehaviorSubject.createDefault(AsyncJobRunnerWorker.State.NO_ASYNC_JOB)
    }
}
