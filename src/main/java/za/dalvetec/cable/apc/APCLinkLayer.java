package za.dalvetec.cable.apc;

import android.content.Context;

import timber.log.Timber;

import za.RennezoAgentApp;
import za.renlenix.ActivatorException;
import za.renlenix.ComplexExceptionReporter;
import za.renlenix.SupportCode;
import za.torteren.PhoneManager;

/**
 * APC Link layer functionality. Implements the link protocol.
 */
public class APCLinkLayer {

    /**
     * Both keys are 16 bytes, the SipHash key size. New link layers use DEV_HASH_KEY as their
     * secret key until setSecretKey is called.
     */
    public static final byte[] DEV_HASH_KEY = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * Used to check requests and replies whose type is not authenticated.
     */
    public static final byte[] ALL_ZEROS_HASH_KEY = new byte[16];

    private final APCPhysicalLayer physicalLayer;
    private int sequenceNumber;
    /**
     * Check values of authenticated requests and replies are compared against this key.
     */
    private byte[] secretKey = DEV_HASH_KEY;

    public APCLinkLayer(APCPhysicalLayer physicalLayer) {
        this.sequenceNumber = 0;
        this.physicalLayer = physicalLayer;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }
    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Exchange a message, validating both the request and the reply.
     */
    public LinkLayerResult exchange(APCMessage msg,
                                    boolean sendHashedReply,
                                    boolean verifyReply,
                                    Context context,
                                    int initialVolume,
                                    int initialWaveform) {
        // This overload always validates, because wantReply is passed as true.
        return exchange(msg, true, sendHashedReply, verifyReply, context, initialVolume, initialWaveform);
    }

    /**
     * Exchange a message with the ACE and return its reply.
     *
     * @param msg request to send
     * @param wantReply whether to validate the request and the reply.
     * @param sendHashedReply whether the physical layer should receive a full 32-byte reply.
     * @param verifyReply passed on to the physical layer.
     * @return LinkLayerResult object containing the results of this exchange.
     */
    public LinkLayerResult exchange(APCMessage msg,
                                    boolean wantReply,
                                    boolean sendHashedReply,
                                    boolean verifyReply,
                                    Context context,
                                    int initialVolume,
                                    int initialWaveform) {

        // Request checks only log or report. The message is sent whatever they find.
        if (wantReply) {
            // verify that the message to send is of request type
            if (msg.direction() != APCMessageType.Direction.REQUEST) {
                Timber.e(new ActivatorException(SupportCode.APC_COMMUNICATION_FAILED, "message direction is not request"));
            }

            if (!msg.isAuthenticated()) {
                // The persisted session is read on every unauthenticated request. Debug mode
                // relaxes both the sequence rule and the check-value rule.
                boolean debug = RennezoAgentApp.getPersistence().getSession().isDebug();

                // Unauthenticated requests must start a session, unless in debug mode.
                boolean isStartOfSession = msg.getSequence() == 0 || debug;

                // The message is not authenticated, so check that it has the right sequence number
                if (!isStartOfSession) {
                    Timber.e(new RuntimeException("unauthenticated request has nonzero sequence number"));
                }

                // Check that the zero hash code applies for unauthenticated messages
                if (!msg.isValid(ALL_ZEROS_HASH_KEY) && !debug) {
                    Timber.e(new RuntimeException("invalid unauthenticated request message"));
                }
            } else {
                // The message is supposed to be authenticated, so compare with our secret key
                if (msg.isAuthenticated() && !msg.isValid(secretKey)) {
                    new ComplexExceptionReporter().report(
                            new ActivatorException(SupportCode.APC_COMMUNICATION_FAILED,
                                    "invalid authenticated request message"));
                }
            }
        }

        final byte[] rawMsg = msg.toByteArray();

        // Perform send and receive; the reply length is 32 bytes or none.
        ApcPhysicalLayerResult physicalLayerResult;
        // The physical layer is told to expect 32 reply bytes, or 0 when no reply is wanted.
        if (sendHashedReply) {
            physicalLayerResult = physicalLayer.exchange(rawMsg, 32, verifyReply, context, initialVolume, initialWaveform);
        } else {
            physicalLayerResult = physicalLayer.exchange(rawMsg, 0, verifyReply, context, initialVolume, initialWaveform);
        }

        byte[] replyBytes = null;
        if (physicalLayerResult != null) {
            replyBytes = physicalLayerResult.getResult();
        }

        // A missing or short reply yields a null message, but the physical result is still
        // returned to the caller. A reply longer than 32 bytes passes this check and makes the
        // APCMessage constructor throw.
        if (replyBytes == null || replyBytes.length < 32) {
            return new LinkLayerResult(null, physicalLayerResult);
        }

        // OK, we have a reply
        APCMessage reply = new APCMessage(replyBytes);

        // Verify the reply.
        if (wantReply) {
            boolean ok = true;

            // The message must be a reply.
            if (reply.direction() != APCMessageType.Direction.REPLY) {
                Timber.d("Reply is not actually a reply");
                ok = false;
            }

            // If the reply is not authenticated, verify its check value without checking the
            // sequence number.
            if (!reply.isAuthenticated() && !reply.isValid(ALL_ZEROS_HASH_KEY)) {
                Timber.d("Inauthenticated message invalid, or check-field mismatch");
                ok = false;
            }

            // If the reply is authenticated, verify its check value against our key.
            if (reply.isAuthenticated() && !reply.isValid(secretKey)) {
                Timber.d("Authenticated reply message invalid, or check field mismatch");
                ok = false;
            }

            if (ok) {
                // Updated only from verified replies; when wantReply is false it never changes.
                sequenceNumber = reply.getSequence();
            } else {
                return new LinkLayerResult(null, physicalLayerResult);
            }
        }

        return new LinkLayerResult(reply, physicalLayerResult);
    }

    /**
     * Send a message to the ACE over the phone's speaker and capture the ACE's response
     * through the phone's microphone. The first attempt uses the initial audio settings;
     * later attempts alternate between the stereo and the traditional settings.
     *
     * @param msg request to send to ACE
     * @param retries Half the number of attempts to make
     * @param sendHashedReply Whether a reply is expected; without one only a single attempt is made
     * @param verifyReply Passed on to the physical layer
     * @return The re-constructed reply message from the ACE
     */
    public APCMessage exchange(APCMessage msg,
                               int retries,
                               boolean sendHashedReply,
                               boolean verifyReply,
                               Context context) {
        // Makes retries * 2 attempts. Attempt 0 uses the initial settings, odd attempts use stereo
        // and later even attempts use traditional. With retries 2 the order is initial, stereo,
        // traditional, stereo. A retries of 0 or less makes no attempt and returns null.
        for (int i = 0; i < retries*2; i++) {
            APCMessage reply;
            // The audio settings are re-read on every attempt.
            int initialVolume = PhoneManager.audioSettings().getInitialVolumeIndex();
            int initialWaveform = PhoneManager.audioSettings().getInitialWaveformIndex();
            if (i % 2 == 0 && i > 0) {
                initialVolume = PhoneManager.audioSettings().getTraditionalVolumeIndex();
                initialWaveform = PhoneManager.audioSettings().getTraditionalWaveformIndex();
            } else if (i > 0) {
                initialVolume = PhoneManager.audioSettings().getStereoVolumeIndex();
                initialWaveform = PhoneManager.audioSettings().getStereoWaveformIndex();
            }
            reply = exchange(msg,
                    sendHashedReply,
                    verifyReply,
                    context,
                    initialVolume,
                    initialWaveform).getReplyMessage();
            // When no reply is wanted, only one attempt is made and null is returned.
            if (sendHashedReply && reply != null) {
                return reply;
            } else if (!sendHashedReply) {
                break;
            }
        }
        return null;
    }
}
