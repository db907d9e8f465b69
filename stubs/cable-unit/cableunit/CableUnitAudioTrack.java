package cableunit;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the phone's headphone output as the cable unit hears it (a device): a shadow of
 * AudioTrack that hands the samples the app writes to the plugged-in CableUnit and plays them out
 * at once. Tests add it with @Config(shadows = CableUnitAudioTrack.class).
 */
@Implements(AudioTrack.class)
public class CableUnitAudioTrack extends ShadowAudioTrack {

    private int framesWritten;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
                                     boolean isBlocking) {
        CableUnit.hear(Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
        framesWritten += sizeInShorts / 2;
        return sizeInShorts;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return framesWritten;
    }
}
