package za.ui.fragment.menu.development

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.privorix.agent.R
import za.RennezoAgentApp
import za.AudioLevelsManager
import za.torteren.PhoneManager
import za.ui.fragment.BaseFragment

class AudioEffectFragment : BaseFragment() {

    override val layoutResource: Int
        get() = R.layout.fragment_audio_effect

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarBuilder?.clearMenu()?.withBackButton()?.title(R.string.dev_audio_fx_disabler)

        // The button may be absent from the layout, and then the screen only shows its title.
        val disableAudioFxButton: View? = view.findViewById<View>(R.id.buttonDisableAudioFx)
        if (disableAudioFxButton != null) {
            disableAudioFxButton.setOnClickListener {
                // Each tap applies the volume again with a new AudioLevelsManager; the toast only
                // prompts a manual check of the system settings.
                AudioLevelsManager(
                    context,
                    RennezoAgentApp.reporter,
                    PhoneManager.audioSettings()
                )
                    .setVolume()
                Toast.makeText(getActivity(), "check audio effects in settings!", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
