/*
 * Runs an EchoStressor on a background thread and appends each message it announces to an
 * on-screen log, one line per message. A single button starts a new stressor and thread when none
 * exists, and otherwise stops the current one. Stopping waits for the thread to finish before
 * clearing both references, and onPause always stops it. The log text is saved with the instance
 * state and restored when the view is recreated, and view setup also sets the audio volume through
 * AudioLevelsManager.
 */
package za.ui.fragment.menu.development

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.privorix.agent.R

import za.RennezoAgentApp
import za.AudioLevelsManager
import za.torteren.PhoneManager
import za.dalvetec.cable.apc.EchoStressor
import za.ui.fragment.BaseFragment

/**
 * A fragment that runs an [EchoStressor] and shows its announcements in a log.
 */
class StressorFragment: BaseFragment() {

    /**
     * The stressor and its thread are set together on start and cleared together in stopStressor;
     * a non-null thread marks a run as active.
     */
    private var stressor: EchoStressor? = null
    private var stressorThread: Thread? = null

    private var buttonStartStop: Button? = null
    private var checkBoxUseFullProtocol: CheckBox? = null
    private var textViewLog: TextView? = null


    override val layoutResource = R.layout.fragment_stressor

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonStartStop = view.findViewById(R.id.buttonStartStop)
        checkBoxUseFullProtocol = view.findViewById(R.id.checkBoxUseFullProtocol)
        textViewLog = view.findViewById(R.id.textViewLog)

        toolbarBuilder
            ?.clearMenu()
            ?.withBackButton()
            ?.title(R.string.dev_legacy_apc_stressor)

        buttonStartStop?.setOnClickListener { startStopStressor() }
        // Restores the log that onSaveInstanceState stored under logText.
        savedInstanceState?.getString("logText")?.let { setLogText(it) }

        val audioLevelsManager = AudioLevelsManager(
            context,
            RennezoAgentApp.reporter,
            PhoneManager.audioSettings()
        )
        audioLevelsManager.setVolume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("stressorRunning", stressorThread != null)
        outState.putString("logText", getLogText())
    }

    override fun onPause() {
        stopStressor()
        buttonStartStop?.text = "Start Stressor"
        super.onPause()
    }

    private fun startStopStressor() {
        var label: String
        if (stressorThread == null) {
            // The handler is called from the stressor's thread, so the log update is posted to the
            // UI thread; if the fragment has no activity, the message is dropped. The
            // full-protocol checkbox is read only once, at start.
            stressor = EchoStressor(object : EchoStressor.AnnouncementHandler() {
                override fun handle(msg: String, emphasis: Boolean) {
                    activity?.runOnUiThread {
                        announceInChat(msg)
                    }
                }
            }, checkBoxUseFullProtocol?.isChecked ?: false, context)
            stressorThread = Thread(stressor)
            stressorThread?.start()
            label = "Stop Stressor"
        } else {
            label = "Start Stressor"
            stopStressor()
        }
        buttonStartStop?.text = label
    }

    private fun stopStressor() {
        // Returns early when nothing is running, which lets onPause call this without checking
        // first.
        val stressor = stressor ?: return
        stressor.stop()
        try {
            // join blocks the calling thread, the UI thread here, until the stressor thread
            // finishes.
            stressorThread?.join()
        } catch (e: InterruptedException) {
        }
        this.stressor = null
        stressorThread = null
    }

    private fun announceInChat(msg: String) {
        var logText = getLogText()
        // An empty log gets no leading newline, so messages "a" then "b" produce "a\nb".
        if (logText.isNotEmpty()) {
            logText += "\n"
        }
        logText += msg
        setLogText(logText)
    }

    private fun getLogText(): String {
        return textViewLog?.text.toString()
    }

    private fun setLogText(logText: String) {
        textViewLog?.text = logText
    }
}
