/*
 * Searches for working cable audio settings by sending test messages through the APC link layer
 * and, while they fail, changing one audio attribute of the phone settings per step. run drives a
 * state machine held in currentSuccess: an echo of random bytes (state 0), a doubled unit-data
 * request whose two replies must agree (state 1), then up to ten rounds of authenticated checks
 * (state 2) before success is announced. heuristicParamChange walks through fixed values of the
 * attribute selected by configResult.curAttr, and exchangeEcho records in configResult the
 * settings whose echo received and matched the most bytes so far. The search ends on full
 * validation, on stop(), or after maxIter parameter changes.
 */
package za;

import android.content.Context;

import com.rennezo.libcable.phonematching.PhoneSettings;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import timber.log.Timber;

import za.torteren.PhoneManager;
import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageType;
import za.dalvetec.cable.apc.APCPhysicalLayer;

/**
 * PhoneAudioConfigurator
 * <p>
 * Runnable loop that autoconfigures the phone's cable audio settings by
 * exchanging test messages and changing one audio attribute at a time.
 * <p>
 * A failed or mismatched reply causes the configuration loop to continue
 * with the next set of parameters.
 */
public class PhoneAudioConfigurator implements Runnable {


    // The maximum number of phone attribute value settings to try & test
    private final short maxIter = 192;
    // Custom Callbacks required by UI vs. off-UI handler
    private final AnnouncementHandler announcementHandler;
    private final Context context;
    /**
     * Holds the attribute cursor, the values of the settings under test and the best values found;
     * it is public, so its best values can be read from outside once run returns.
     */
    public AudioConfigResult configResult = new AudioConfigResult();
    // Set by stop()
    private volatile boolean stopped = false;
    // prevNumBytes/curBytes/matchingBytes keep track of how many bytes rec'd by phone & their fidelity
    private short prevNumBytesReceived = 0;
    /**
     * Bytes counted in the latest echo reply; forced to 0 when the reply's first three bytes are
     * equal, then copied into prevNumBytesReceived for the next comparison.
     */
    private short curNumBytesReceived = 0;
    /**
     * Reply bytes equal to the request byte at the same index in the latest echo.
     */
    private short curMatchingBytes = 0;
    /**
     * Highest curMatchingBytes seen over the whole run and never reset, so later settings must
     * match at least as many bytes to be recorded as best.
     */
    private short mostMatchingBytes = 0;
    // Iter/Success used to track progress of configuration tests
    // 1 for simpleSuccess, 2 for multipleSuccess, 3 for fullSuccess, 0 for failure
    public short currentSuccess = 0;
    /**
     * Highest phase reached; it survives a fallback from phase 1 to 0 but is reset to 0 when final
     * validation fails, and run reports success only when it equals 3.
     */
    public short bestSuccess = 0;
    /**
     * Set by heuristicParamChange once totalIter reaches maxIter; it ends the loop in run and
     * selects the "Failed" rather than the "Interrupted" message.
     */
    public boolean fullRunComplete = false;
    /**
     * Number of parameter changes made so far; also used in the name of the renamed recording
     * file.
     */
    public short totalIter = 0;

    /**
     * Create a new audio config Runnable & supply a customized string announcement handler
     *
     * @param announcementHandler Custom string handler for ui vs. off-ui announcements
     */
    public PhoneAudioConfigurator(AnnouncementHandler announcementHandler, Context context) {
        super();
        this.announcementHandler = announcementHandler;
        // The context is needed by every link-layer exchange and to locate the external files
        // directory.
        this.context = context;
    }

    /**
     * Runs on the calling thread until stop() is called, a full validation passes, or maxIter
     * parameter changes are used up. Phases 1 and 2 retest the same settings without touching
     * totalIter, so only phase 0 steps that call heuristicParamChange consume the budget.
     */
    public void run() {
        announcementHandler.handle("Starting Audio HW Autoconfiguration", false);
        // Starting settings come from PhoneManager; later passes may replace them with the copy
        // returned by heuristicParamChange.
        PhoneSettings phoneSettings = PhoneManager.audioSettings();
        // true once the current settings already produced a single echo success
        boolean foundNonOmnimatch = false;
        // stopped is re-read on every pass, so a stop() from another thread takes effect once the
        // current exchange has finished.
        while (!stopped && !fullRunComplete) {
            Timber.d("---0=Fail---1=singleSuccess---2=multipleSuccess---3=fullSuccess--- %d", bestSuccess);
            // get phone audio settings
            configResult.updatePhoneAttributes(phoneSettings);
            // Phase 0: one unauthenticated echo with the current settings.
            if (currentSuccess == 0) {
                boolean echoSuccess = exchangeEcho(false, context, phoneSettings);
                // foundNonOmnimatch is still true when a phase 1 failure sent the loop back here
                // with unchanged settings, so a second echo success on those same settings is not
                // promoted again. Example: echo passes (flag true, phase 1), robustness fails
                // (phase 0), echo passes again, and the flag sends control to
                // heuristicParamChange, which also clears it.
                if (echoSuccess && !foundNonOmnimatch) {
                    currentSuccess = 1;
                    if (bestSuccess < 1) {
                        bestSuccess = 1;
                    }
                    foundNonOmnimatch = true;
                } else {
                    //Heuristic Config, Try again.
                    Timber.d("Heuristic Parameter Change, Iteration %s", Integer.toString(totalIter));
                    // The returned settings are tested on the next pass; this call also advances
                    // totalIter and may set fullRunComplete, which ends the loop before they are
                    // tested.
                    phoneSettings = heuristicParamChange(phoneSettings);
                    foundNonOmnimatch = false;

                }
            } else if (currentSuccess == 1) {
                announcementHandler.handle("Single Message Success.  Validating...", false);
                Timber.d("STARTING ROBUSTNESS TEST");
                // Phase 1: two unit-data requests whose replies must agree; a failure drops back
                // to phase 0 without changing the settings.
                boolean robustTestSuccessful = settingsArePartlyRobust(false);
                if (robustTestSuccessful) {
                    currentSuccess = 2;
                    if (bestSuccess < 2) {
                        bestSuccess = 2;
                    }
                } else {
                    currentSuccess = 0;
                }

            } else if (currentSuccess == 2) {
                // Phase 2: each round needs an authenticated unit-data pair and then an
                // authenticated echo; the && skips the echo when the pair fails, and the round
                // loop ends at the first failed round or when stop() is called.
                announcementHandler.handle("Beginning Final Configuration Validation.", false);
                boolean fullSuccess = true;
                int numSuccess = 0;
                while (numSuccess < 10 && fullSuccess && !stopped) {
                    fullSuccess = settingsArePartlyRobust(true) && exchangeEcho(true, context, phoneSettings);
                    numSuccess++;
                    // The progress message is sent after every round, including a failing one.
                    announcementHandler.handle(String.format(Locale.getDefault(), "Final Configuration Validation: %d/10 complete", numSuccess), false);
                }
                if (fullSuccess) {
                    announcementHandler.handle("Final Configuration Validation Successful!", false);
                    announcementHandler.handle("Please Email Results to Example Engineering.", false);
                    currentSuccess = 3;
                    bestSuccess = 3;
                } else {
                    // A failure also resets bestSuccess, so the search restarts at phase 0 with
                    // the same settings.
                    announcementHandler.handle("Final Configuration Validation Failed.", false);
                    bestSuccess = 0;
                    currentSuccess = 0;
                }
            } else if (bestSuccess == 3) {
                announcementHandler.handle("Autoconfiguration Successful!", true);
                stop();
            }
            Timber.d(String.format(Locale.getDefault(), "%d %d", maxIter, totalIter));
        }
        // After the loop, bestSuccess is 3 only when final validation passed; otherwise
        // fullRunComplete tells a used-up budget apart from a stop() call.
        if (bestSuccess != 3) {
            if (fullRunComplete) {
                announcementHandler.handle("Autoconfiguration Failed.", true);
            } else {
                announcementHandler.handle("Autoconfiguration Interrupted.", true);
            }
        }
    }

    /**
     * Sends one REQUEST_ECHO_TEST message with 21 random body bytes, using the volume and waveform
     * indices of the given settings, and compares the echoed body byte by byte. Returns true only
     * when the reply body equals the request body; with requireAuth the reply must also validate
     * under the key that fits its authenticated flag. As a side effect it refreshes the byte
     * counters and can record the settings under test as the best so far.
     */
    private boolean exchangeEcho(boolean requireAuth, Context context, PhoneSettings currentPhoneSettings) {
        //generate a simple, valid request message
        int expectedMessageType = APCMessageType.REQUEST_ECHO_TEST.getCode();
        byte[] requestBody = new byte[21];
        // New random bytes on every call, so a reply only matches when it carries this request's
        // body.
        new Random().nextBytes(requestBody);
        byte[] hashKey = APCLinkLayer.ALL_ZEROS_HASH_KEY;

        //create the necessary message with our supplied values
        APCMessage requestMessage = new APCMessage(expectedMessageType, 0, requestBody, hashKey);

        //send the request via APC exchange, unauthenticated
        APCPhysicalLayer apcPhysicalLayer = new APCPhysicalLayer();
        // Each call builds its own physical and link layer objects for the exchange.
        APCLinkLayer apcLinkLayer = new APCLinkLayer(apcPhysicalLayer);

        //wait for reply
        APCMessage replyMessage = apcLinkLayer.exchange(
                requestMessage, false, true,
                true, context,
                currentPhoneSettings.getInitialVolumeIndex(),
                currentPhoneSettings.getInitialWaveformIndex())
                .getReplyMessage();

        // Counters are cleared after the exchange; on a null reply they stay 0 and
        // prevNumBytesReceived keeps its old value, because the method returns before updating it.
        curNumBytesReceived = 0;
        curMatchingBytes = 0;

        if (replyMessage == null) {
            Timber.d("null reply");
            return false;
        }

        byte[] replyBody = replyMessage.getBody();
        Timber.d("Request Body: %s", Arrays.toString(requestBody));
        Timber.d("Reply Body: %s", Arrays.toString(replyBody));

        //analyze the echo message response - count how many bytes matched, and on which indices
        for (int i = 0; i < replyBody.length; i++) {
            curNumBytesReceived++;
            if (replyBody[i] == requestMessage.getBody()[i]) {
                curMatchingBytes++;
            }
            // Checked at every index, so once the first three reply bytes are equal the received
            // count ends at 0 whatever the reply length, while curMatchingBytes still counts
            // matches.
            if (replyBody[0] == replyBody[1] && replyBody[0] == replyBody[2]) {
                curNumBytesReceived = 0; // identical leading bytes: treat the reply as an omnimatch
            }
        }
        // Raised before the test below, so curMatchingBytes >= mostMatchingBytes holds only when
        // this reply ties or sets the record.
        if (mostMatchingBytes < curMatchingBytes) {
            mostMatchingBytes = curMatchingBytes;
        }

        Timber.d("curNumBytesReceived bytes: %d", curNumBytesReceived);
        Timber.d("current bytes: %s | prev bytes: %s", curNumBytesReceived, prevNumBytesReceived);
        Timber.d("current matching bytes: %s | best matching bytes: %s", curMatchingBytes, mostMatchingBytes);
        // Records the settings under test as best when the reply was no shorter than the previous
        // one and matched at least as many bytes as any earlier reply. Example: previous 21
        // received and best 17 matching; now 21 received with 18 matching raises the best to 18
        // and records, while 16 matching does not. The prev fields hold the settings tested now
        // because run copied them at the start of this pass.
        if (curNumBytesReceived >= prevNumBytesReceived && curMatchingBytes >= mostMatchingBytes) {
            //Set best phone settings equal to the current ones
            setBestHWAttributes(configResult.prevAudioSource, configResult.prevVolumeIndex,
                    configResult.prevCarrierAmplitude, configResult.prevCarrierFrequency,
                    configResult.tradThresholdMultiplier
            );
        }
        // The next call compares against this reply's count, so a reply counted as 0 lets any
        // following reply pass the length part of the test.
        prevNumBytesReceived = curNumBytesReceived;

        // Only a byte-for-byte equal body counts as success; partial matches only feed the
        // best-settings bookkeeping above.
        if (Arrays.equals(replyBody, requestMessage.getBody())) {
            if (!requireAuth) {//phase 1 loop
                Timber.d("reply body fully matches request body!");
                return true;
            } else {// final full auth
                // With requireAuth, an unauthenticated reply must validate with ALL_ZEROS_HASH_KEY
                // and an authenticated one with DEV_HASH_KEY; any other combination fails.
                if (!replyMessage.isAuthenticated() && replyMessage.isValid(APCLinkLayer.ALL_ZEROS_HASH_KEY)) {
                    return true;
                } else if (replyMessage.isAuthenticated() && replyMessage.isValid(APCLinkLayer.DEV_HASH_KEY)) {
                    return true;
                } else {
                    Timber.d("Echo message invalid or check field mismatch");
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Sends the same REQUEST_UNIT_DATA message twice over one link layer and passes only when both
     * replies arrive, both carry the REPLY_SIGNATURE_AUTH type, and their bodies agree at every
     * index of the first reply, with index 10 allowed to differ while both values are below 60.
     * With requireAuth both replies must also be authenticated and valid under DEV_HASH_KEY.
     */
    private boolean settingsArePartlyRobust(boolean requireAuth) {
        String phoneRole = "2";
        String httpVersionNumber = "0";
        String headerLength = "0";
        String dummySalt = "00000000000000000000000000000000";
        // The request fields are fixed strings in this order, so both sends below carry the
        // identical message object.
        APCMessage requestUnitDataMessage = APCMessageType.REQUEST_UNIT_DATA.create(
                0,
                new String[]{phoneRole, httpVersionNumber, headerLength, dummySalt},
                APCLinkLayer.ALL_ZEROS_HASH_KEY);
        APCPhysicalLayer apcPhysicalLayer = new APCPhysicalLayer();
        APCLinkLayer apcLinkLayer = new APCLinkLayer(apcPhysicalLayer);
        // Two back-to-back exchanges of the same request over the same link layer; the test
        // measures whether the settings give the same reply twice.
        APCMessage replyMessage1 = apcLinkLayer.exchange(requestUnitDataMessage, 1, true, true, context);
        APCMessage replyMessage2 = apcLinkLayer.exchange(requestUnitDataMessage, 1, true, true, context);

        // A missing reply fails either way; the two branches differ only in their log text.
        if (replyMessage1 == null || replyMessage2 == null) {
            if (replyMessage1 != null || replyMessage2 != null) {
                Timber.d("Failure: 1 out of 2 Robustness Message Failed");
                return false;
            } else {
                Timber.d("Failure: 2 out of 2 Robustness Messages Failed");
                return false;
            }
        } else if (replyMessage1 != null && replyMessage2 != null) {
            int matchCount = 0;
            // The loop length comes from the first reply's body.
            for (int i = 0; i < replyMessage1.getBody().length; i++) {
                if ((replyMessage1.getBody())[i] == (replyMessage2.getBody())[i]) {
                    matchCount += 1;
                } else if (i == 10 && (replyMessage1.getBody())[i] < 60 && (replyMessage2.getBody())[i] < 60) {
                    matchCount += 1;
                }
            }
            // reply1 is compared against REPLY_SIGNATURE_AUTH and reply2 against reply1, so both
            // must carry that type.
            if (matchCount == replyMessage1.getBody().length && replyMessage1.getRawType() == APCMessageType.REPLY_SIGNATURE_AUTH.getCode() && replyMessage1.getRawType() == replyMessage2.getRawType()) {
                if (!requireAuth) {
                    Timber.d("2 out of 2 SIGNATURE_AUTH Messages Successful");
                    return true;
                } else if (!replyMessage1.isAuthenticated() || !replyMessage1.isValid(APCLinkLayer.DEV_HASH_KEY) || !replyMessage2.isAuthenticated() || !replyMessage2.isValid(APCLinkLayer.DEV_HASH_KEY)) {
                    Timber.d("Failure in checksum of USAGE_DATA replies.");
                    return false;
                } else {
                    return true;
                }
            } else {
                Timber.d("2/2 Non-Null but Unmatched SIGNATURE_AUTH Messages");
                return false;
            }
        } else {
            Timber.d("Unspecified Robustness Test Failure");
            return false;
        }

    }

    /**
     * Returns settings that differ from the given ones in the attribute chosen by
     * configResult.curAttr (1 audio source, 2 initial volume index, 3 carrier amplitude, 4 carrier
     * frequency, 5 threshold multiplier), choosing the next value from the prev field run copied.
     * Each attribute cycles through fixed values, and one transition per attribute sets
     * caseChanged, after which curAttr moves to the next attribute and wraps from 5 to 1. In cases
     * 1, 2, 3 and 5, a value outside the list returns the settings unchanged and leaves curAttr as
     * is.
     */
    private PhoneSettings heuristicParamChange(PhoneSettings phoneSettings) {
        boolean caseChanged = false;
        PhoneSettings testConfigurator = null;
        switch (configResult.curAttr) {
            case 1:
                Timber.d("Case 1 - Audio Source");
                // Audio source cycles 0 to 6 to 1 to 0; only the step from 0 sets caseChanged, so
                // after 6 is applied the next call works on the volume index.
                if (configResult.prevAudioSource == 0) {
                    Timber.d("DEFAULT");
                    // Next test: VR
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            6,
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                    caseChanged = true;
                } else if (configResult.prevAudioSource == 6) {
                    Timber.d("VR");
                    // Next test: Mic
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            1,
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.prevAudioSource == 1) {
                    Timber.d("MIC");
                    // Next test: default
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            0,
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else {
                    testConfigurator = phoneSettings;
                }
                break;
            //===========================================================================================//
            case 2:
                Timber.d("Case 2 - Vol Index");
                // Initial volume index cycles 4, 8, 10, 12, 15, 4; only the step from 12 to 15
                // sets caseChanged. Example: starting at 4 takes four calls on this attribute,
                // each followed by an echo test, before curAttr moves to 3.
                if (configResult.prevVolumeIndex == 4) {
                    // Next test: Medium
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            8,
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.prevVolumeIndex == 8) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            10,
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.prevVolumeIndex == 10) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            12,
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.prevVolumeIndex == 12) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            15,
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                    caseChanged = true;
                } else if (configResult.prevVolumeIndex == 15) {
                    // Next test: Min!
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            4,
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else
                    testConfigurator = phoneSettings;
                break;
            //===========================================================================================//
            case 3:
                Timber.d("Case 3 - Carrier Amplitude");
                // Amplitude cycles 1.0, 0.75, 0.25, 1.0 with caseChanged on the step from 1.0;
                // exact float equality is used, so any other amplitude falls to the unchanged
                // branch.
                if (configResult.prevCarrierAmplitude == 1.00f) {
                    // Next test: 0.75
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            0.75f,
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                    caseChanged = true;
                } else if (configResult.prevCarrierAmplitude == 0.75f) {
                    // Next test: 0.25
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            0.25f,
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.prevCarrierAmplitude == 0.25f) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            1.0f,
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else
                    testConfigurator = phoneSettings;
                break;
            //===========================================================================================//
            case 4:
                Timber.d("Case 4 - Carrier Frequency");
                // Two targets: anything above 6277 goes to 6277 and stays on this attribute; 6277
                // or below goes to 11927 and sets caseChanged. Example: 11927 leads to 6277, the
                // next call returns 11927 and curAttr becomes 5.
                if (configResult.prevCarrierFrequency > 6277) {
                    // Next test: 6277
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            6277,
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else {
                    // Next test: 11927
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            11927,
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            phoneSettings.getThresholdMultiplier(),
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                    caseChanged = true;
                }
                break;
            //===========================================================================================//
            case 5:
                Timber.d("Case 5 - traditional threshold settings");
                // Threshold multiplier toggles between 0.25 and 0.1; the step from 0.1 back to
                // 0.25 sets caseChanged, which wraps curAttr to 1. Exact float equality as in case
                // 3.
                if (configResult.tradThresholdMultiplier == 0.25f) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            0.1f,
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                } else if (configResult.tradThresholdMultiplier == 0.1f) {
                    testConfigurator = new PhoneSettings.TestConfigurator(
                            phoneSettings.getAudioSource(),
                            phoneSettings.getCarrierAmplitude(),
                            phoneSettings.getCarrierFrequency(),
                            phoneSettings.getForceHeadsetOutput(),
                            phoneSettings.getInitialVolumeIndex(),
                            phoneSettings.getInitialWaveformIndex(),
                            phoneSettings.getRecordExtraInSeconds(),
                            phoneSettings.getSettlingTimeInSeconds(),
                            phoneSettings.getStereoVolumeIndex(),
                            phoneSettings.getStereoWaveformIndex(),
                            0.25f,
                            phoneSettings.getTraditionalVolumeIndex(),
                            phoneSettings.getTraditionalWaveformIndex(),
                            phoneSettings.getUndoSamsungInversion()
                    );
                    caseChanged = true;
                } else {
                    testConfigurator = phoneSettings;
                }
                break;
            // A curAttr outside 1 to 5 returns the settings unchanged and never sets caseChanged.
            default:
                testConfigurator = phoneSettings;
                Timber.d("No working configuration found.");
        }
        // totalIter grows on every call, including calls that return the settings unchanged.
        totalIter++;
        // Shows the number of the next step: after the first change totalIter is 1 and the message
        // reads 2/192.
        announcementHandler.handle(String.format(Locale.getDefault(), "Setting Configuration %d/%d", totalIter + 1, maxIter), false);
        // curAttr advances after the new value is applied, so the returned settings carry this
        // attribute's new value and the following call starts on the next attribute.
        if (caseChanged) {
            Timber.d("Attribute End - Moving to next Attribute");
            if (configResult.curAttr < 5) {
                configResult.curAttr++;
            } else if (configResult.curAttr == 5 && totalIter < maxIter) {
                configResult.curAttr = 1; // Return to attribute #1
            }
        }
        // Example: the 192nd call brings totalIter to 192, sets fullRunComplete and logs the best
        // values; run's loop then ends before the returned settings are tested.
        if (totalIter >= maxIter) {
            fullRunComplete = true;
            Timber.d("best AudioSource: %s", Integer.toString(configResult.bestAudioSource));
            Timber.d("best VolIndex: %s", Integer.toString(configResult.bestVolumeIndex));
            Timber.d("best CarrierAmp: %s", Float.toString(configResult.bestCarrierAmplitude));
            Timber.d("best SettlingTime: %s", Double.toString(configResult.bestSettlingTimeInSeconds));
            Timber.d("best CarrierFreq: %s", Float.toString(configResult.bestCarrierFrequency));
            Timber.d("best TraditionalThreshold: %s", Float.toString(configResult.bestTraditionalThreshold));
        }
        return testConfigurator;
    }


    /**
     * Copies the given values into configResult's best fields and announces it, then renames
     * received.s16be.raw in the app's external files directory to a name tagged with totalIter,
     * e.g. received_iter_7.s16be.raw when totalIter is 7. The Float parameters are auto-unboxed on
     * assignment; settling time is not set here because its best value is fixed when configResult
     * is created.
     */
    private void setBestHWAttributes(int prvAudioSource, int prvVolIndex, Float prvCarrierAmp, int prevCarrierFreq, Float prevTradThresholdFactor) {
        configResult.bestAudioSource = prvAudioSource;
        Timber.d("best prvAudioSource: %s", Integer.toString(prvAudioSource));
        configResult.bestVolumeIndex = prvVolIndex;
        Timber.d("best prvVolIndex: %s", Integer.toString(prvVolIndex));
        configResult.bestCarrierAmplitude = prvCarrierAmp;
        Timber.d("best prvCarrierAmp: %s", Float.toString(prvCarrierAmp));
        configResult.bestCarrierFrequency = prevCarrierFreq;
        Timber.d("best prevCarrierFreq: %s", Float.toString(prevCarrierFreq));
        configResult.bestTraditionalThreshold = prevTradThresholdFactor;
        announcementHandler.handle("Updating/Maintaining Best Parameters...", false);

        String sr_extern_directory;
        try {
            // getExternalFilesDir can return null when shared storage is unavailable;
            // requireNonNull turns that into the NullPointerException caught below, so only the
            // rename is skipped and the best values stay recorded.
            sr_extern_directory = Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath();
            File received = new File(sr_extern_directory, "received.s16be.raw");
            File received_best = new File(sr_extern_directory, String.format("received_iter_%s.s16be.raw", Short.toString(totalIter)));
            // renameTo reports failure by returning false rather than throwing, for example when
            // no received file exists; the failure is only logged.
            boolean hasMoved = received.renameTo(received_best);
            if (!hasMoved) {
                Timber.e("Failed to rename file from %s to %s", received.getAbsolutePath(), received_best.getAbsolutePath());
            }
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Only sets the volatile flag; run sees it at its next loop check or in the phase 2 round
     * loop, so an exchange in progress still finishes. run also calls it itself after a successful
     * validation.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Inner class holding the search state shared by run, exchangeEcho and heuristicParamChange:
     * the attribute cursor, the values under test and the best values recorded.
     */
    public class AudioConfigResult {
        /**
         * Ranges over 1 to 5 and chooses which attribute heuristicParamChange changes next.
         */
        public int curAttr = 1;
        public int bestAudioSource = 0;
        public int bestVolumeIndex = 0;
        public float bestCarrierAmplitude = 0f;
        /**
         * Read once when the result object is created, from the same PhoneManager source as run's
         * starting settings; the search never varies settling time, so this value stays as read.
         */
        public final double bestSettlingTimeInSeconds = PhoneManager.audioSettings().getSettlingTimeInSeconds();
        public float bestCarrierFrequency = 0f;
        public float bestTraditionalThreshold = 0f;

        /**
         * Despite the prev prefix, these fields hold the settings tested in the current run pass;
         * tradThresholdMultiplier belongs to the same group.
         */
        public int prevAudioSource;
        public int prevVolumeIndex;
        public float prevCarrierAmplitude;
        public int prevCarrierFrequency;
        public float tradThresholdMultiplier;

        /**
         * Called at the top of every run pass, before any test; it is private, so only code in the
         * enclosing class reaches it.
         */
        private void updatePhoneAttributes(PhoneSettings phoneSettings) {
            prevAudioSource = phoneSettings.getAudioSource();
            prevVolumeIndex = phoneSettings.getInitialVolumeIndex();
            prevCarrierAmplitude = phoneSettings.getCarrierAmplitude();
            prevCarrierFrequency = phoneSettings.getCarrierFrequency();
            tradThresholdMultiplier = phoneSettings.getThresholdMultiplier();
        }

    }

    /**
     * Lets the creator route progress text to UI or non-UI output; run passes true for
     * showAutoDismiss only with the final outcome messages.
     */
    public abstract static class AnnouncementHandler {
        public abstract void handle(String message, boolean showAutoDismiss);
    }

}
