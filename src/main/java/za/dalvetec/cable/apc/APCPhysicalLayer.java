package za.dalvetec.cable.apc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import timber.log.Timber;

import za.Reflection;
import za.torteren.PhoneManager;

/**
 * Class to carry out a single apc request/reply exchange using the complete assembly 
 * of apc waveform -> audio system -> apc physical layer. This is essentially a method,
 * but its quite complex so we implement it as an object to simplify argument passing.
 */
public class APCPhysicalLayer {
	
	boolean playbackInProgress = false;
	
	/** This method carries out a single exchange using the APC Physical Layer via the audio
	 * subsystem, and returns the result, if we were expecting one.
	 * @param M request bytes
	 * @param expectedResponseBytes number of bytes in the expected response so demodulator knows how much data to capture
	 *            (can be 0 if no response is expected)
	 * @param doTransmitCarrier if TRUE then a settling silence is played before the request
	 * @param context app context
	 * @param exchangeTimeout passed on to playback; not used there
	 * @param waveformType the waveform type to use when coding the exchange bits.
	 * @return ApcPhysicalLayerResult object, or null if the record permission had to be requested
	 */
	public ApcPhysicalLayerResult exchange(byte[] M, int expectedResponseBytes,
										   boolean doTransmitCarrier, Context context, int exchangeTimeout, int waveformType) {
		final int SAMPLE_RATE = 44100;
		final int TRANSMISSION_PREAMBLE_LEN = 16;
		// This allows 5600 µs per byte (700 µs per bit) plus 300 ms; 21 bytes give 117600 + 300000
		// = 417600 µs of read carrier.
		final double READ_CARRIER_WAIT_MICROS = expectedResponseBytes * 5600 + 300000.0;
		
		APCWaveform waveform = APCWaveform.newDefaultWaveform(SAMPLE_RATE, PhoneManager.audioSettings().getCarrierFrequency(),
				APCWaveform.getDefaultWaveFormName(), waveformType);
		ApcPhysicalLayerResult result = null;
		
		final double settlingTimeInSeconds = PhoneManager.audioSettings().getSettlingTimeInSeconds();
		// Assumes the 44100 Hz rate; a settling time of 0.5 s gives 22050 samples.
		final int N_SAMPLES_READ_CARRIER_SILENCE = (int)(settlingTimeInSeconds*SAMPLE_RATE);

		// Pad request with a settling silence first
		if (doTransmitCarrier) {
			// The silence is added only here, and the recording is trimmed by 0.75 of this length
			// only when it was played.
			waveform.addSilence(settlingTimeInSeconds);
		}
		
		// Add the preamble of "one" bits
		for (int i = 0; i < TRANSMISSION_PREAMBLE_LEN; i++)	{
			// Sixteen one bits, then a 2 ms gap, come before the request bytes.
			waveform.addBit(true);
		}
		
		// ...followed by a 2ms silence...
		waveform.addSilence(0.002);

		// ...followed finally by the request content.
		waveform.addBytes(M);

		// The read carrier's length grows with the expected reply size (see
		// READ_CARRIER_WAIT_MICROS).
		if(expectedResponseBytes > 0) {
			// add a read carrier after the request, so the unit knows to reply.
			waveform.addReadCarrier(READ_CARRIER_WAIT_MICROS / 1000000.0,
					PhoneManager.audioSettings().getCarrierAmplitude());
		} else {
			waveform.addSilence(0.004);
		}
		
		// The array is interleaved stereo, two shorts per frame; playback timing divides its
		// length by 2.
		final short[] outputSampleBuffer = waveform.toStereoSampleArray(PhoneManager.audioSettings().getUndoSamsungInversion());
		
		short[] recordedAudio = playAndMaybeRecord(outputSampleBuffer, expectedResponseBytes != 0, context, exchangeTimeout);
		if(recordedAudio == null) {
			// Permission requested, bail
			return null;
		}
		
		// Demodulate the analog response, but first trim out the leading part of the recording so that
		// less data is passed to the demodulator 
		final int DEMODULATOR_BSTART = doTransmitCarrier ? (int)(0.75*N_SAMPLES_READ_CARRIER_SILENCE) : 0;
		// With 22050 settling samples, the first 16537 are dropped. If the recording is not longer
		// than that, the result carries null.
		if (expectedResponseBytes > 0 && recordedAudio.length > DEMODULATOR_BSTART) {
			int iLenToConsume = recordedAudio.length - DEMODULATOR_BSTART;
			final short[] analogResponseSamples = new short[iLenToConsume];
			System.arraycopy(recordedAudio,DEMODULATOR_BSTART,analogResponseSamples,0,iLenToConsume);
			// The demodulator rate must match the 44100 Hz recording rate.
			APCPhysicalDemodulator demodulator = new APCPhysicalDemodulator(context, SAMPLE_RATE, PhoneManager.audioSettings().getCarrierFrequency(), PhoneManager.audioSettings().getThresholdMultiplier());
			result = new ApcPhysicalLayerResult((demodulator.demodulate(analogResponseSamples, expectedResponseBytes)).getResult());			
		}
		else result = new ApcPhysicalLayerResult(null);
		return result;
	}

	/** Plays back outgoing waveform and, if asked to, records the incoming waveform at 16 bits/
	 * sample resolution.
	 * @param outputSamples - waveform to broadcast
	 * @param shouldRecord boolean
	 * @param recordExtra not used
	 * @return the recorded samples (none if not asked to record), or null if the record permission was requested.
	 */
	private short[] playAndMaybeRecord(short[] outputSamples, boolean shouldRecord, Context context, int recordExtra) {
		final int sampleFreq = 44100;
		final int CTYPE_IN = AudioFormat.CHANNEL_IN_MONO;
		final int OUT_SOURCE = AudioManager.STREAM_MUSIC;
		final int OUT_MODE = AudioTrack.MODE_STATIC;
		final int OUT_CFG = AudioFormat.CHANNEL_OUT_STEREO;
		AudioTrack audio_out;
		short[] samples = new short[0];

		// The permission request is asynchronous and needs context to be an Activity. This call
		// returns null without playing, so the exchange must be repeated after the grant.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
				PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{Manifest.permission.RECORD_AUDIO},
					1);
			return null; // Permission not granted.
		}

		// Force audio onto headphones output if configured to.
		if(PhoneManager.audioSettings().getForceHeadsetOutput()) {
			Timber.d("Attempting to force audio output to headphone jack.");
			routeAudioToHeadphones(true, context);
		}

		int minBufSizeBytes = AudioTrack.getMinBufferSize(sampleFreq, OUT_CFG, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufSizeBytes < 0) {
			throw new RuntimeException("unable to establish minimum player buffer size");
		}
		// MODE_STATIC needs the whole clip in the buffer, and each short is 2 bytes.
		if(minBufSizeBytes < outputSamples.length * 2)
		{
			minBufSizeBytes = outputSamples.length * 2;
		}
		audio_out = new AudioTrack(OUT_SOURCE, sampleFreq, OUT_CFG, AudioFormat.ENCODING_PCM_16BIT, minBufSizeBytes, OUT_MODE);
		if (audio_out.getState() != AudioTrack.STATE_NO_STATIC_DATA) {
			throw new RuntimeException("audio output could not be initialized");
		}
		// In static mode the data must be written before play().
		audio_out.write(outputSamples, 0, outputSamples.length);
		// Non-recording exchanges are simple
		if (!shouldRecord) {
			audio_out.play();
			playbackInProgress = true;

			// Wait for playing to finish, otherwise will terminate play right away.
			do {
				// The playback head counts frames, two shorts per frame, so 88200 shorts end at
				// head 44100. An interrupt ends the wait early and the track is released.
				SystemClock.sleep(10);
			} while ((audio_out.getPlaybackHeadPosition() * 2L < outputSamples.length) &&
					(!Thread.currentThread().isInterrupted()));
			audio_out.release();
			if(PhoneManager.audioSettings().getForceHeadsetOutput()) {
				routeAudioToHeadphones(false, context);
			}
			return samples;
		}

		int minBufInSize = AudioRecord.getMinBufferSize(sampleFreq,
				CTYPE_IN, AudioFormat.ENCODING_PCM_16BIT);
		// At least 88200 bytes, then doubled: 176400 bytes, i.e. 2 s of mono 16-bit audio at 44100
		// Hz.
		minBufInSize = Math.max(minBufInSize,88200);
		minBufInSize *= 2;
		double systemDelaySeconds = PhoneManager.audioSettings().getRecordExtraInSeconds(); 
		int inputSource = PhoneManager.audioSettings().getAudioSource();
		AudioRecord audio_in = new AudioRecord(inputSource, sampleFreq, CTYPE_IN, AudioFormat.ENCODING_PCM_16BIT, minBufInSize);
		if (audio_in.getState() != AudioRecord.STATE_INITIALIZED) {
			audio_in.release();
			audio_out.release();
			throw new RuntimeException("audio input could not be initialized");
		}
		// record the duration of the playback plus some extra time
		double samplesRecordedLengthInSeconds = ((outputSamples.length)/(2.0*sampleFreq) + systemDelaySeconds);
		int N_SAMPLES_TO_BE_RECORDED = (int) (samplesRecordedLengthInSeconds*audio_in.getSampleRate());

		samples = new short[N_SAMPLES_TO_BE_RECORDED];
		audio_in.startRecording();
		while(audio_in.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
				&& !Thread.currentThread().isInterrupted()) {
			Timber.d("waiting for recorder to start");
			SystemClock.sleep(10);
		}

		int nSamplesRead = 0;

		Timber.d("SamplesRecorded length %d",N_SAMPLES_TO_BE_RECORDED);
		
		while ((nSamplesRead < N_SAMPLES_TO_BE_RECORDED) && (!Thread.currentThread().isInterrupted())) {
			// Playback starts only after the recorder reports recording, so the recording covers
			// the request from its first sample.
			if(audio_out.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				audio_out.play();
				playbackInProgress = true;
				Timber.d("started audio output");
			}
			int nread = 0;
			// Each read fills the array from nSamplesRead onward; a negative count is an error
			// code.
			nread = audio_in.read(samples, nSamplesRead, N_SAMPLES_TO_BE_RECORDED - nSamplesRead);
			if (nread < 0) {
				audio_out.release();
				audio_in.release();
				if(PhoneManager.audioSettings().getForceHeadsetOutput()) {
					routeAudioToHeadphones(false, context);
				}
				throw new RuntimeException("audio read failed");
			}
			Timber.i("received %d samples", nread);
			nSamplesRead += nread;
		}
		Timber.d("done; track head is at %d",audio_out.getPlaybackHeadPosition());
		audio_out.release();
		audio_in.release();

		// Stop forcing audio onto headphones output if configured to.
		if(PhoneManager.audioSettings().getForceHeadsetOutput()) {
			Timber.d("Attempting to unforce audio output to headphone jack.");
			routeAudioToHeadphones(false, context);
		}
		return samples;
	}

	/** Connects or disconnects device output to wired headset.
	 * @param enable TRUE to 'plug in' headset
	 * @param context application context
	 */
	private static void routeAudioToHeadphones(boolean enable, Context context) {
		// AudioSystem is reached by reflection; when it is unavailable, the method returns before
		// touching AudioManager.
		Class<?> classAudioSystem = Reflection.checkAvailable("android.media.AudioSystem");
		int DEVICE_OUT_WIRED_HEADSET = 0;
		int DEVICE_STATE_AVAILABLE = enable ? 1 : 0;

		if (classAudioSystem == null) return;

		try {
			// If this lookup fails, the device value stays 0 and the connection call below is
			// still made.
			DEVICE_OUT_WIRED_HEADSET = (Integer) Reflection.getDeclaredField(classAudioSystem, "DEVICE_OUT_WIRED_HEADSET", 0, int.class);
		} catch (Exception e) {
			Timber.e("DEVICE_OUT_WIRED_HEADSET failed: %s", e.toString());
			if(e instanceof InterruptedException)
				throw e;
		}

		try {
			Reflection.invoke(classAudioSystem, null,
					Reflection.getMethod(classAudioSystem,
							"setDeviceConnectionState",
							new Class[]{
									int.class,
									int.class,
									String.class}),
					new Object[]{DEVICE_OUT_WIRED_HEADSET,
							DEVICE_STATE_AVAILABLE,
							""});

		} catch (Exception e) {
			Timber.e("setDeviceConnectionState failed: %s", e.toString());
			if(e instanceof InterruptedException)
				throw e;

		}

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Runs after the reflective calls whether or not they succeeded, since their exceptions
		// are caught above.
		am.setWiredHeadsetOn(enable);
	}
}
