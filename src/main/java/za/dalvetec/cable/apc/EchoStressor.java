/*
 * Repeatedly runs audio round trips with a device until it is stopped or an exchange fails,
 * reporting progress through a caller-supplied handler. In raw mode each round sends 32 random
 * bytes through the physical layer and expects them back unchanged. In full-protocol mode it goes
 * through the link layer and alternates echo requests with an authenticated cutoff-update request.
 * Flags carried from round to round drive that alternation, so exchangeOnceFull depends on run
 * calling it in sequence on one thread, while stop may be called from another.
 */
package za.dalvetec.cable.apc;

import android.content.Context;

import com.rennezo.libcable.phonematching.PhoneSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import timber.log.Timber;

import za.torteren.PhoneManager;

public class EchoStressor implements Runnable {
    private final AnnouncementHandler announcementHandler;
    private final boolean useFullProtocol;
    /**
     * Volatile so that a stop() call from another thread is seen by the loop in run.
     */
    private volatile boolean stopped;
    /**
     * Holds the sequence of the latest successful reply, which decides which reply type the next
     * authenticated request must receive.
     */
    private int currentSequenceNumber;
    /**
     * Toggled only after a successful full exchange, so echo and authenticated requests alternate.
     */
    private boolean sendAuthenticatedMessage;
    /**
     * Toggled on each echo request, so echo bodies alternate between random bytes and the fixed
     * pattern.
     */
    private boolean sendSpecificEchoData;
    private Context context;

    public EchoStressor(AnnouncementHandler announcementHandler, boolean useFullProtocol, Context context) {
        this.announcementHandler = announcementHandler;
        this.useFullProtocol = useFullProtocol;
        this.context = context;
    }

    @Override
    public void run() {
        announce("starting stressor run", true);

        int totalAttempts = 0, totalFailures = 0;
        // Both flags are reset per run, so every run begins with a random echo;
        // currentSequenceNumber is not reset and keeps its last value.
        sendAuthenticatedMessage = false;
        sendSpecificEchoData = false;

        // Read once per run, these settings supply the starting volume and waveform index for
        // every exchange.
        PhoneSettings phoneSettings = PhoneManager.audioSettings();

        while (!stopped) {
            boolean exchangeSuccessful;

            if (useFullProtocol)
                exchangeSuccessful = exchangeOnceFull(phoneSettings);
            else
                exchangeSuccessful = exchangeOnceRaw(phoneSettings);

            totalAttempts++;
            Timber.d(String.format("echo result: %b", exchangeSuccessful));

            if (exchangeSuccessful) {
                // Only the first success of a run is announced; later successes are only logged.
                if (totalAttempts == 1)
                    announce("first exchange successful", true);
            } else {
                totalFailures++;
                String failureMessageSnippet;
                if (!sendAuthenticatedMessage) {
                    failureMessageSnippet = "echo";
                } else {
                    failureMessageSnippet = "Authenticated request";
                }
                // Any failure stops the loop, so a run ends with at most one failure and the force
                // flag is always true here.
                announce(String.format("%s failed (%d failure(s) total)", failureMessageSnippet, totalFailures), totalFailures == 1);
                stop();
            }
        }

        announce(String.format("ending stressor run; %d attempt(s) and %d failure(s) total", totalAttempts, totalFailures), true);
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Success means exactly the 32 sent bytes came back; a null result, null or wrong-length
     * output, or any differing byte counts as failure.
     */
    private boolean exchangeOnceRaw(PhoneSettings phoneSettings) {
        Random random = new Random();
        byte[] input = new byte[32];

        random.nextBytes(input);

        Timber.d(String.format("bytes sent: %s", Arrays.toString(input)));
        ApcPhysicalLayerResult result = new APCPhysicalLayer().exchange(input, 32, true, this.context,
                phoneSettings.getInitialVolumeIndex(),
                phoneSettings.getInitialWaveformIndex());

        if (result == null)
            return false;

        byte[] output = result.getResult();

        if (output == null || output.length != input.length)
            return false;

        Timber.d(Arrays.toString(output));

        for (int i = 0; i < output.length; i++)
            if (output[i] != input[i])
                return false;

        return true;
    }

    /**
     * Across successful rounds the order is random echo, authenticated request, patterned echo,
     * authenticated request, then repeat. The echo-data flag flips before the exchange, while the
     * authenticated flag flips only after a reply passes its checks.
     */
    private boolean exchangeOnceFull(PhoneSettings phoneSettings) {
        Random random = new Random();
        byte[] input = new byte[21];
        if (!sendSpecificEchoData) {
            random.nextBytes(input);
        } else {
            // Fixed pattern of alternating bit values
            for (int i = 0; i < 21; i++) {
                if (i % 2 == 0) {
                    input[i] = (byte)0x55;  // alternate 0 and 1
                } else {
                    input[i] = (byte)0xe7;
                }
            }
        }
        APCMessage message;
        if (!sendAuthenticatedMessage) {
            sendSpecificEchoData = !sendSpecificEchoData;
            Timber.d(String.format("Sending Echo message body: %s", Arrays.toString(input)));
            message = new APCMessage(APCMessageType.REQUEST_ECHO_TEST.getCode(), 0, input, APCLinkLayer.ALL_ZEROS_HASH_KEY);
        } else {
            Timber.d(String.format("Sending authenticated message: %b", sendAuthenticatedMessage));
            // These thirteen strings are passed, in this order, as the field values for the
            // cutoff-update request.
            List<String> values = Arrays.asList(
                    "2",
                    "3",
                    "1",
                    "1",
                    "0",
                    "0",
                    "2",
                    "3",
                    "2",
                    "13",
                    "1",
                    "0",
                    "0000000000000000000000");
            message = APCMessageType.REQUEST_UPDATE_CUTOFF.create(0, values.toArray(new String[0]), APCLinkLayer.DEV_HASH_KEY);
        }
        APCPhysicalLayer physicalLayer = new APCPhysicalLayer();
        APCLinkLayer linkLayer = new APCLinkLayer(physicalLayer);
        APCMessage reply = linkLayer.exchange(message, true, true, this.context,
                phoneSettings.getInitialVolumeIndex(),
                phoneSettings.getInitialWaveformIndex()).getReplyMessage();

        if (reply == null)
            return false;

        // An echo reply must carry back the body that was sent
        if (!sendAuthenticatedMessage) {
            byte[] output = reply.getBody();
            Timber.d(String.format("received body: %s", Arrays.toString(output)));
            // Only as many bytes as the reply body holds are compared, and the body is checked
            // before the reply type.
            for (int i = 0; i < output.length; i++) {
                if (output[i] != input[i]) {
                    Timber.d(String.format("mismatch at byte %d of body", i));
                    return false;
                }
            }
            if(reply.getType() != APCMessageType.REPLY_ECHO_TEST) {
                Timber.d(String.format("unexpected reply type %d", reply.getRawType()));
                return false;
            }
        } else {
            // The first authenticated request is answered with usage data, later ones with a failure reply
            if (currentSequenceNumber != 0 && reply.getType() != APCMessageType.REPLY_REQUEST_FAILED) {
                Timber.d(String.format("unexpected reply type %d", reply.getRawType()));
                return false;
            }
            if (currentSequenceNumber == 0 && reply.getType() != APCMessageType.REPLY_USAGE_DATA) {
                Timber.d(String.format("unexpected reply type %d", reply.getRawType()));
                return false;
            }
        }

        // Recorded after every successful exchange, echo replies included, so an echo reply's
        // sequence sets what the next authenticated request must receive.
        Integer newSequenceNumber = reply.getSequence();
        currentSequenceNumber = newSequenceNumber.intValue();
        sendAuthenticatedMessage = !sendAuthenticatedMessage;

        return true;
    }

    private void announce(String message, boolean force) {
        String announcement = getISOTime() + " - " + message;
        announcementHandler.handle(announcement, force);
    }

    /**
     * Produces minute-resolution UTC text in the form yyyy-MM-ddTHH:mmZ, building a new formatter
     * on each call.
     */
    private String getISOTime() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);

        df.setTimeZone(timeZone);
        return df.format(new Date());
    }

    /**
     * Receives each announcement together with its force flag; what force changes is left to the
     * subclass.
     */
    public static abstract class AnnouncementHandler {
        public abstract void handle(String announcement, boolean force);
    }
}
