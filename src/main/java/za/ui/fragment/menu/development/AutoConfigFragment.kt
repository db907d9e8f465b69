/*
 * Runs an audio hardware auto-configuration on a background thread from a development screen and
 * reports the outcome. When the view is created, the screen shows the current audio settings from
 * PhoneManager and sets the volume. The button either creates a PhoneAudioConfigurator with its
 * own thread or stops the running one. The configurator reports progress through an announcement
 * handler, which moves onto the UI thread to show toasts and refresh the best-settings text. When
 * a run reports completion, the results are emailed with recent capture files attached, and then
 * the configurator is stopped and cleared.
 */
package za.ui.fragment.menu.development

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.privorix.agent.R
import timber.log.Timber
import za.RennezoAgentApp
import za.AudioLevelsManager
import za.PhoneAudioConfigurator
import za.torteren.PhoneManager
import za.ui.fragment.BaseFragment
import java.io.File
import java.util.Locale

class AutoConfigFragment : BaseFragment() {

    private var initialSettingTextView: TextView? = null
    private var bestSettingsTextView: TextView? = null
    private var startStopButton: Button? = null

    /**
     * Shared with the worker thread; null whenever no run is active, and read by the UI callbacks
     * to build the result text.
     */
    private var configurator: PhoneAudioConfigurator? = null

    /**
     * Non-null only while a run is active; both the start/stop toggle and the saved running flag
     * test it.
     */
    private var configuratorThread: Thread? = null

    override val layoutResource = R.layout.fragment_autoconfigurator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialSettingTextView = view.findViewById(R.id.initial_audio_hw_settings_text)

        startStopButton = view.findViewById(R.id.start_stop_button)

        bestSettingsTextView = view.findViewById(R.id.final_audio_hw_settings_text)

        toolbarBuilder
            .clearMenu()
            .withBackButton()
            .title(R.string.activity_main_menuitem_run_autoconfigurator)

        // A snapshot of the settings in effect before any run, formatted once and not refreshed
        // afterwards.
        val initialSettings = String.format(
            Locale.getDefault(),
            "Source: %s Index: %s Amp: %s\nSettle: %.2fs Carrier: %sHz\nTraditional Threshold Multiplier: %.2f\n",
            PhoneManager.audioSettings().audioSource,
            PhoneManager.audioSettings().initialVolumeIndex,
            PhoneManager.audioSettings().carrierAmplitude,
            PhoneManager.audioSettings().settlingTimeInSeconds,
            PhoneManager.audioSettings().carrierFrequency,
            PhoneManager.audioSettings().thresholdMultiplier
        )


        initialSettingTextView?.text = initialSettings

        startStopButton?.setOnClickListener { startStopAutoConfigurator() }

        AudioLevelsManager(
            context,
            RennezoAgentApp.reporter,
            PhoneManager.audioSettings()
        ).setVolume()
    }

    override fun onSaveInstanceState(outBundle: Bundle) {
        // Records whether a run was active and what the best-settings view showed at save time.
        outBundle.putBoolean("configuratorRunning", configuratorThread != null)
        outBundle.putString("bestSettingsText", getBestSettingsText())
    }

    override fun onPause() {
        // Stops before calling the superclass so no worker keeps running while the screen is not
        // in the foreground; the call waits until the thread ends.
        stopAutoConfigurator()
        super.onPause()
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //AUTOCONFIGURATOR COMPONENT LOGIC
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun startStopAutoConfigurator() {
        // The thread reference picks the branch: null means idle, so a new run starts; otherwise
        // the current run is stopped.
        val btnText: String = if (configuratorThread == null) {
            val announcementHandler: PhoneAudioConfigurator.AnnouncementHandler =
                object : PhoneAudioConfigurator.AnnouncementHandler() {
                    override fun handle(
                        message: String,
                        completed: Boolean
                    ) {
                        // The handler is called from the worker thread, so all toast and view work
                        // is posted to the UI thread; if the fragment has no activity, the update
                        // is dropped.
                        activity?.runOnUiThread {
                            toastStateUpdate(message)
                            // A posted block can run after a stop has already cleared the
                            // configurator, so each use of it is guarded.
                            if (configurator != null) updateBestSettingsText()
                            if (completed) {
                                Timber.d("COMPLETED!")
                                if (configurator != null)
                                    // Emailing has to come before stopAutoConfigurator, because it
                                    // reads the configurator's results and stopping sets
                                    // configurator to null.
                                    emailResultsAttachment("engineering@company.example")
                                stopAutoConfigurator()
                                startStopButton?.text = "Start Autoconfigurator"
                            }
                        }
                    }
                }

            // Each run gets a fresh configurator and thread; a finished pair is never restarted.
            configurator = PhoneAudioConfigurator(announcementHandler, requireContext())
            configuratorThread = Thread(configurator)
            configuratorThread!!.start()
            Timber.d("Configurator Thread Started")
            getString(R.string.dev_stop_auto_config)
        } else {
            stopAutoConfigurator()
            "Start Autoconfigurator"
        }

        startStopButton?.text = btnText
    }

    private fun stopAutoConfigurator() {
        if (configurator == null) return
        // Signals the configurator to stop, then join makes the calling thread wait for the run to
        // return, so the worker has finished before both fields are cleared, unless the wait is
        // interrupted.
        configurator!!.stop()
        try {
            configuratorThread?.join()
        } catch (ignored: InterruptedException) {
        }
        // Clearing both fields returns the toggle to its idle state.
        configurator = null
        configuratorThread = null
    }

    private fun toastStateUpdate(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    ///////////////
    //EMAIL RESULT LOGIC
    ///////////////
    private fun emailResultsAttachment(recipient: String) {
        val context = requireContext()
        val externalFilesDirectory: File? = context.getExternalFilesDir(null)
        val fPath = externalFilesDirectory?.absolutePath
        val directory = fPath?.let { File(it) }
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

        val uris = ArrayList<Uri>()
        val files = directory?.listFiles()
        // If the external files directory cannot be listed, no attachments are added, but the
        // email is still composed and offered.
        if (files != null) {
            files
                .filter { it.name.contains("received_iter") }
                .filter { it.lastModified() + 1000 * 60 * 5 > System.currentTimeMillis() }
                .forEach { file -> uris.add(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(fPath, file.name))) }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Maps bestSuccess to a label: 3 gives FULL SUCCESS, 2 PARTIAL SUCCESS, 1 SINGLE SUCCESS,
        // and any other value, including a null configurator, gives FAILED.
        val result = when {
            configurator?.bestSuccess == 3.toShort() -> "FULL SUCCESS"
            configurator?.bestSuccess == 2.toShort() -> "PARTIAL SUCCESS"
            configurator?.bestSuccess == 1.toShort() -> "SINGLE SUCCESS"
            else -> "FAILED"
        }
        val text: String = String.format(
            Locale.getDefault(),
            "Audio Source: %s\nVolume Index: %s\nCarrier Amplitude: %s\nSettling Time (s): %.2f\nCarrier Frequency (Hz): %s\nTrad Threshold: %.2f \nBest Success Value?: %s\nAll Configurations Attempted?: %b\nTotal Attempts: %s\n",
            configurator?.configResult?.bestAudioSource,
            configurator?.configResult?.bestVolumeIndex,
            configurator?.configResult?.bestCarrierAmplitude,
            configurator?.configResult?.bestSettlingTimeInSeconds,
            configurator?.configResult?.bestCarrierFrequency,
            configurator?.configResult?.bestTraditionalThreshold,
            configurator?.bestSuccess,
            configurator?.fullRunComplete,
            configurator?.totalIter
        )

        // For example, a bestSuccess of 2 gives a subject of AUTOCFG PARTIAL SUCCESS followed by
        // the device manufacturer and model.
        val subject = String.format("AUTOCFG %s: %s", result, Build.MANUFACTURER + " " + Build.MODEL)

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(recipient)
        )
        emailIntent.type = "message/rfc822"
        // Starts the chooser only when some app can handle the send intent, so an intent with no
        // handler does not throw.
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Email Log Files"
                )
            )
        }
    }


    private fun updateBestSettingsText() {
        // Uses the same fields as the email body but runs after every announcement, so the screen
        // follows the configurator's values as the run goes on.
        val text = String.format(
            "Source: %d Index: %d Amp: %f\nSettle: %.2fs Carrier Freq: %.0fHz\nTraditional Threshold: %.2f\nBest Success: %d\nAll Configurations Attempted?: %b\nTotal Attempts: %s\n",
            configurator?.configResult?.bestAudioSource,
            configurator?.configResult?.bestVolumeIndex,
            configurator?.configResult?.bestCarrierAmplitude,
            configurator?.configResult?.bestSettlingTimeInSeconds,
            configurator?.configResult?.bestCarrierFrequency,
            configurator?.configResult?.bestTraditionalThreshold,
            configurator?.bestSuccess,
            configurator?.fullRunComplete,
            configurator?.totalIter
        )
        bestSettingsTextView?.text = text
    }

    private fun getBestSettingsText(): String {
        // Returns the text currently on screen; if the view is unset, the null text becomes the
        // string "null".
        return bestSettingsTextView?.text.toString()
    }

    companion object
}
