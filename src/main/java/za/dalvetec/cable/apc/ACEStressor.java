/*
 * Runs a repeated communications stress test against the ACE, cycling through three request types
 * and counting failures per type. Each pass of run() calls exchangeOnceFull, which builds a
 * request for the collection's current type, sends it through a fresh APCLinkLayer and checks the
 * reply. run() then advances the collection with next(), whose return value also picks which
 * failure counter to raise. Progress and results go to the AnnouncementHandler as timestamped chat
 * lines or plain toasts. stop() may be called from another thread to end the loop early, and the
 * flag is cleared afterwards so run() can be called again.
 */
package za.dalvetec.cable.apc;

import android.content.Context;

import com.rennezo.libcable.phonematching.PhoneSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import timber.log.Timber;

import za.torteren.PhoneManager;

public class ACEStressor implements Runnable {

    /**
     * Counts finished exchanges in the current run; run() resets it and compares it with
     * testRunsPerType times the number of types to detect completion.
     */
    private int attempts;
    /**
     * Per-type failure counts, each raised once per failed exchange of that type and summed into
     * the final report.
     */
    private int echoFailures;
    private int usageDataFailures;
    private int updateACEFailures;
    /**
     * Cyclic source of the type to test; its current position decides what exchangeOnceFull sends,
     * and run() advances it after each exchange.
     */
    private APCTestMessageTypeCollection APCTestMessages;
    /**
     * Sequence number of the last reply; exchangeOnceFull writes it and uses it to pick the
     * expected reply type for the update ACE request.
     */
    private int currentSequenceNumber;

    public enum CompletionState {
        RUNNING, FINISHED
    }

    public enum MessageChannel {
        CHAT, TOAST
    }

    public abstract static class AnnouncementHandler {
        public abstract void handle(String message,
                                    MessageChannel targetChannel,
                                    CompletionState completionState);
    }
    /**
     * Receives every announcement, called on whichever thread executes run().
     */
    private final AnnouncementHandler announcementHandler;
    /**
     * Volatile so that a stop() from another thread is seen by the run() loop at its next check.
     */
    private volatile boolean stopped;
    /**
     * Exchanges per message type; 0 means run until stopped, with no progress toasts.
     */
    private int testRunsPerType;
    private Context context;

    /**
     * Endless round-robin iterator: hasNext is always true, and next returns the current type and
     * then advances, wrapping to the first. With three types the positions go 0, 1, 2, 0 and so
     * on.
     */
    public class APCTestMessageTypeCollection implements Iterator{

        private Vector testMessageTypes;
        private int currentPosition;

        public APCTestMessageTypeCollection (Vector testMessageTypes) {
            this.testMessageTypes = testMessageTypes;
            this.currentPosition = 0;
        }

        @Override
        public boolean hasNext() {
            // Cycles endlessly: next() wraps around to the first type.
            return true;
        }

        @Override
        public APCMessageType next() {
            APCMessageType nextOne = (APCMessageType) testMessageTypes.elementAt(currentPosition);
            if (++currentPosition >= testMessageTypes.size()) {
                currentPosition = 0;
            }
            return nextOne;
        }

        @Override
        public void remove() {
            // Removes the element at the position next() would return next.
            testMessageTypes.remove(currentPosition);
        }

        /**
         * Peeks without advancing, so exchangeOnceFull reads the same type when building the
         * request and when checking the reply.
         */
        public APCMessageType getCurrentTestMessageType() {
            return (APCMessageType) testMessageTypes.elementAt(currentPosition);
        }

        public int numberOfTestTypes() {
            return testMessageTypes.size();
        }
    }

    /**
     * Fixes the cycle order as echo, update ACE, then unit data, starting at the echo test.
     */
    public ACEStressor(AnnouncementHandler announcementHandler, int testRunsPerType, Context context) {
        this.announcementHandler = announcementHandler;
        this.testRunsPerType = testRunsPerType;
        this.context = context;

        Vector allTypes = new Vector();
        allTypes.add(APCMessageType.REQUEST_ECHO_TEST);
        allTypes.add(APCMessageType.REQUEST_UPDATE_ACE);
        allTypes.add(APCMessageType.REQUEST_UNIT_DATA);
        APCTestMessages = new APCTestMessageTypeCollection(allTypes);

    }

    /**
     * Starts the stress test.
     */
    @Override
    public void run() {
        announceViaChat("Beginning tests...",
                CompletionState.RUNNING);

        // The counters are reset here rather than in the constructor, so each run of the same
        // instance reports only its own results.
        this.attempts = 0;
        this.echoFailures = 0;
        this.updateACEFailures = 0;
        this.usageDataFailures = 0;

        // Ends on stop() or once attempts reaches testRunsPerType times the type count; with
        // testRunsPerType 0 the second test never holds, so only stop() ends the loop. For
        // example, 5 runs per type with 3 types stops after 15 attempts.
        while (!stopped
                && !(this.testRunsPerType != 0 && this.attempts == this.testRunsPerType * APCTestMessages.numberOfTestTypes())) {
            // keep going until we're told to stop

            final boolean success = exchangeOnceFull(this.context, PhoneManager.audioSettings());

            this.attempts++;

            Timber.d("echo result: %b", success);

            // Progress is only known when the number of runs is limited.
            if (this.testRunsPerType != 0 && this.attempts % 3 == 0) {
                // A toast every third attempt, with the percentage from integer division: with 15
                // planned attempts, attempt 6 gives 6*100/15 = 40%.
                announceViaToast(String.format("Test executing, %d%% complete", this.attempts * 100 / (this.testRunsPerType * APCTestMessages.numberOfTestTypes())),
                        CompletionState.RUNNING);
            }

            if (!success) {
                // next() returns the type that was just exchanged, which is the current one before
                // the advance, so the failure goes to the right counter while the cycle moves on.
                switch (APCTestMessages.next()) {
                    case REQUEST_ECHO_TEST:
                        this.echoFailures++;
                        break;
                    case REQUEST_UPDATE_ACE:
                        this.updateACEFailures++;
                        break;
                    case REQUEST_UNIT_DATA:
                        this.usageDataFailures++;
                        break;
                    default:
                        throw new IllegalArgumentException("Message Type not implemented.");
                }

            } else {
                // Only the first attempt of a run announces a success in chat.
                if (this.attempts == 1) {
                    announceViaChat("first exchange successful", CompletionState.RUNNING);
                }
                // Advance on success too, so that each pass tests the next type in the cycle.
                APCTestMessages.next();
            }
        }
        // The stop request has been honoured; clear it so the instance can be run again.
        this.stopped = false;

        int failures = echoFailures + usageDataFailures + updateACEFailures;
        // All planned attempts are done: report the totals, then either a pass or the failure
        // count for each type.
        if (this.attempts == this.testRunsPerType * APCTestMessages.numberOfTestTypes()) {
            announceViaChat(String.format("%d of each test type completed (%d tests total)", this.testRunsPerType, this.testRunsPerType * APCTestMessages.numberOfTestTypes()),
                    CompletionState.FINISHED);
            if (failures > 0) {
                announceViaChat("FAIL Comms. Test: At least one failure",
                        CompletionState.FINISHED);
                announceViaChat(String.format("%d echo failure(s) total)", echoFailures),
                        CompletionState.FINISHED);
                announceViaChat(String.format("%d update ACE failure(s) total)", updateACEFailures),
                        CompletionState.FINISHED);
                announceViaChat(String.format("%d usage data failure(s) total)", usageDataFailures),
                        CompletionState.FINISHED);
            } else {
                announceViaChat(String.format("PASS Comms. Test: %d of each test message type, 0 failures", this.testRunsPerType),
                        CompletionState.FINISHED);
            }
        } else {
            // Otherwise stop() ended the loop before the planned count was reached.
            announceViaChat(String.format("Test stopped prematurely. (%d of %d attempts)", this.attempts, this.testRunsPerType * APCTestMessages.numberOfTestTypes()),
                    CompletionState.FINISHED);
        }


        // An unlimited run also gets a closing line with its attempt and failure totals.
        if (this.testRunsPerType == 0) {
                announceViaChat(String.format("ending test run; %d attempt(s) and %d failure(s) total", this.attempts, failures),
                        CompletionState.FINISHED);
        }
    }

    /**
     * Forces the test to stop, if it hasn't already completed.
     */
    public void stop() {
        // Only sets the flag; an exchange already under way finishes, and run() checks the flag
        // before starting the next one.
        this.stopped = true;
    }

    /**
     * Performs one exchange of the current test message type and checks
     * that the reply has the expected type (and, for the echo test, that
     * the body came back unchanged).
     *
     * @param context
     *            Context passed on to the link layer.
     * @param settings
     *            {@link PhoneSettings} object, which specifies the current
     *            audio settings for the connected phone used for the
     *            transmission.
     * @return True if the exchange succeeds.
     */
    private boolean exchangeOnceFull(final Context context, PhoneSettings settings) {
        APCMessage response;
        Random rand = new Random();

        // Random payload; the echo test expects it back unchanged.
        byte[] sentBody = new byte[21];
        // APCMessage requires a 21-byte body, which this random payload fills exactly; the echo
        // check later compares the reply body with it byte by byte.
        rand.nextBytes(sentBody);

        byte[] body = null;
        APCMessageType expectedType = null;
        APCMessage sendMessage = null;
        // The request is built for the current type without advancing the collection; run()
        // advances it afterwards.
        switch (this.APCTestMessages.getCurrentTestMessageType()) {
            case REQUEST_ECHO_TEST:
                sendMessage = new APCMessage(APCMessageType.REQUEST_ECHO_TEST.getCode(), 0, sentBody, APCLinkLayer.ALL_ZEROS_HASH_KEY);
                break;
            case REQUEST_UPDATE_ACE:
                // The update ACE request is built from string field values by the type's create
                // method and signed with DEV_HASH_KEY, while the other two requests use
                // ALL_ZEROS_HASH_KEY.
                sendMessage = APCMessageType.REQUEST_UPDATE_ACE.create(0,
                        new String[]{"1", "01", "10", "86400", "04", "80", "86400", "00", "00", "0", "00"},
                        APCLinkLayer.DEV_HASH_KEY);
                break;
            case REQUEST_UNIT_DATA:
                // The first field of the unit data request carries the REPLY_USAGE_DATA code as a
                // decimal string.
                sendMessage = APCMessageType.REQUEST_UNIT_DATA.create(0,
                    new String[]{
                    Integer.toString(APCMessageType.REPLY_USAGE_DATA.getCode()),
                    "0",
                    "0",
                    "00000000000000000000000000000000"
                    },
                APCLinkLayer.ALL_ZEROS_HASH_KEY);
                break;
            default:
                throw new IllegalArgumentException("Message Type not implemented.");
        }

        // A new link layer for every exchange, so no sequence number or key carries over between
        // exchanges.
        APCLinkLayer apcLinkLayer =
                new APCLinkLayer(new APCPhysicalLayer());
        // The two trues reach the overload that sets wantReply, so the request and reply are
        // validated and a 32-byte reply is expected. Volume and waveform come from the phone's
        // initial audio settings. getReplyMessage is null when nothing arrives or validation
        // fails.
        response = apcLinkLayer.exchange(
                sendMessage,
                true,
                true,
                context,
                settings.getInitialVolumeIndex(),
                settings.getInitialWaveformIndex()
        ).getReplyMessage();

        // No valid reply received.
        if (response == null) {
            return false;
        }

        // Check that received data matches reply type for this request.
        boolean success = false;
        body = response.getBody();
        currentSequenceNumber = response.getSequence();
        switch (this.APCTestMessages.getCurrentTestMessageType()) {
            case REQUEST_ECHO_TEST:
                expectedType = APCMessageType.REPLY_ECHO_TEST;
                // Verify the data returned matches the data sent.
                success = true;
                Timber.d("received body: %s", Arrays.toString(body));
                // Any differing byte fails the exchange at once; a matching body must still pass
                // the reply type check below.
                for (int i = 0; i < body.length; i++) {
                    if (body[i] != sentBody[i]) {
                        Timber.d("mismatch at byte %d of body", i);
                        return false;
                    }
                }
                break;
            case REQUEST_UPDATE_ACE:
                // A reply with sequence 0 must be usage data; any other sequence must be a
                // request-failed reply.
                expectedType =
                    (currentSequenceNumber == 0) ? APCMessageType.REPLY_USAGE_DATA : APCMessageType.REPLY_REQUEST_FAILED;
                // Ensure the reply matches the request type based on the sequence number
                success = response.getType() == expectedType;
                break;
            case REQUEST_UNIT_DATA:
                expectedType = APCMessageType.REPLY_USAGE_DATA;
                success = true;
                break;
            default:
                throw new IllegalArgumentException("Message Type not implemented.");
        }
        // Applies to every type, so an echo with a matching body or a unit data reply still fails
        // when the reply type differs.
        if (response.getType() != expectedType) {
            success = false;
            Timber.d("unexpected reply type %d", response.getRawType());
        }
        return success;
    }

    private void announceViaChat(String message, CompletionState completionState) {
        // Chat lines get a UTC timestamp to the minute from getISOTime; toasts do not.
        String timestamp = getISOTime() + " - ";
        message = timestamp + message;
            this.announcementHandler.handle(message,
                    MessageChannel.CHAT, completionState);
    }

    private void announceViaToast(String message, CompletionState completionState) {
        this.announcementHandler.handle(message,
                MessageChannel.TOAST, completionState);
    }

    /**
     * Return current time in UTC as string ISO-8601 format.
     */
    private String getISOTime() {
        TimeZone currentTimeZone = TimeZone.getTimeZone("UTC");
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
        // the output has the form yyyy-MM-ddTHH:mmZ.
        DateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        dateFormat.setTimeZone(currentTimeZone);
        String currentTime = dateFormat.format(new Date());
        return (currentTime);

    }

}
