package za.ui.fragment.menu.development

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.privorix.agent.R
import za.RennezoAgentApp
import za.AudioLevelsManager
import za.torteren.PhoneManager
import za.dalvetec.cable.apc.ACEStressor
import za.dalvetec.cable.apc.ACEStressor.AnnouncementHandler
import za.dalvetec.cable.apc.ACEStressor.CompletionState
import za.dalvetec.cable.apc.ACEStressor.MessageChannel
import za.ui.fragment.BaseFragment

class AceStressorFragment : BaseFragment() {

    private var spinnerACEStressorTestRuns: Spinner? = null
    private var buttonStartStop: Button? = null
    private var textViewLog: TextView? = null
    private var stressor: ACEStressor? = null
    private var stressorThread: Thread? = null

    override val layoutResource: Int
        get() = R.layout.fragment_ace_stressor

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        spinnerACEStressorTestRuns = view.findViewById(R.id.spinnerACEStressorTestRuns)
        buttonStartStop = view.findViewById(R.id.buttonStartStop)
        textViewLog = view.findViewById(R.id.textViewLog)

        toolbarBuilder?.clearMenu()?.withBackButton()?.title(R.string.dev_ace_apc_stressor)

        // Each choice is a number of test runs, read back from the spinner text when a test
        // starts.
        val list = ArrayList<Int>()
        list.add(10)
        list.add(20)
        list.add(30)
        list.add(40)
        list.add(50)

        // Without the button's context, no adapter, listener or volume change is set up, and the
        // screen stays inert.
        if (
            buttonStartStop != null
            && buttonStartStop?.context != null
        ) {
            val dataAdapter: ArrayAdapter<*> = ArrayAdapter(
                buttonStartStop?.context!!,
                android.R.layout.simple_spinner_item,
                list
            )

            dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
            )

            spinnerACEStressorTestRuns?.adapter = dataAdapter

            addListenerOnSpinnerItemSelection()

            buttonStartStop?.setOnClickListener(View.OnClickListener { startStopStressor() })

            AudioLevelsManager(
                context,
                RennezoAgentApp.reporter,
                PhoneManager.audioSettings()
            )
                .setVolume()
        }
    }

    private fun addListenerOnSpinnerItemSelection() {
        spinnerACEStressorTestRuns?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                spinnerACEStressorTestRuns?.isSelected = true
                spinnerACEStressorTestRuns?.setSelection(position)
            }

            // With nothing selected, it falls back to the first entry, 10 runs.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                spinnerACEStressorTestRuns?.isSelected = true
                spinnerACEStressorTestRuns?.setSelection(0)
            }
        }
    }

    override fun onSaveInstanceState(outBundle: Bundle) {
        outBundle.putBoolean("stressorRunning", stressorThread != null)
        outBundle.putString("logText", getLogText())
    }

    /**
     * The stressor thread is stopped and joined before the fragment finishes pausing, so no run
     * continues in the background.
     */
    override fun onPause() {
        stopStressor()
        super.onPause()
    }

    private fun startStopStressor() {
        // A null thread means no run is active, and the same button then starts one.
        if (stressorThread == null) {
            setLogText("")

            val announcementHandler: AnnouncementHandler = object : AnnouncementHandler() {
                override fun handle(
                    message: String,
                    messageChannel: MessageChannel,
                    completionState: CompletionState
                ) {
                    // Note if stressor runs off UI thread, announce the message on the UI thread
                    activity?.runOnUiThread {
                        when (messageChannel) {
                            MessageChannel.TOAST -> Toast.makeText(
                                activity,
                                message,
                                Toast.LENGTH_SHORT
                            ).show()
                            MessageChannel.CHAT -> announceInChat(message)
                        }

                        // On FINISHED, the run is torn down here on the UI thread and the button
                        // label is reset for the next run.
                        if ((completionState == CompletionState.FINISHED) && (buttonStartStop != null)) {
                            stopStressor()
                            buttonStartStop?.setText("Begin Test")
                        }
                    }
                }
            }

            stressor = ACEStressor(
                announcementHandler,
                (Integer.decode(spinnerACEStressorTestRuns?.selectedItem.toString())).toInt(),
                context
            )

            // The stressor runs on its own thread, and announcements come back through the
            // handler.
            stressorThread = Thread(stressor)
            stressorThread?.start()

            buttonStartStop?.setText("Stop Test")
        } else {
            stopStressor()

            buttonStartStop?.setText("Begin Test")
        }
    }

    private fun stopStressor() {
        // Both fields are cleared together, so a second call, such as from onPause after FINISHED,
        // does nothing.
        if (stressor != null && stressorThread != null) {
            stressor?.stop()

            try {
                // This blocks the calling thread until the stressor's run returns.
                stressorThread?.join()
            } catch (ignore: InterruptedException) {
            }

            stressor = null
            stressorThread = null
        }
    }

    /**
     * Add text to the end of the chat log.
     *
     * @param newLine The new text to append to the chat log.
     */
    private fun announceInChat(newLine: String) {
        var text = getLogText()

        // A newline is added only between entries, so the log never starts with a blank line.
        if (text.isNotEmpty()) {
            text += "\n"
        }

        text += newLine

        setLogText(text)
    }

    /**
     * @return The log text currently shown in the UI.
     */
    private fun getLogText(): String {
        return textViewLog?.text.toString()
    }

    /**
     * Set the log text that should be shown in the UI.
     *
     * @param text The log text to show in the UI.
     */
    private fun setLogText(text: String) {
        textViewLog?.text = text
    }

    companion object
}
