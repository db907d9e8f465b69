package za.dalvetec.cable.apc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

import timber.log.Timber;

/**
 * Turns a recorded reply into bytes. It measures energy at the carrier per window and treats dips
 * below a threshold as pulses. Each pulse's area is then sorted into short (0) or long (1).
 */
public class APCPhysicalDemodulator {
	private final Context context;
	private final int sampleRateInHz;
	private final double carrierFrequencyInHz;
	private final float tradThresholdMultiplier;
	
	/**
	 * Constructor for the AP physical demodulator.
	 * 
	 * @param context	application context
	 * 
	 * @param sampleRateInHz	Samples per second
	 * 
	 * @param carrierFrequencyInHz	Carrier frequency
	 * 
	 * @param tradThresholdLevel	Fraction of the 95th percentile energy subtracted from it to get
	 * the energy threshold used to decide on binary values.
	 */
	public APCPhysicalDemodulator(Context context, int sampleRateInHz,
			double carrierFrequencyInHz, float tradThresholdLevel) {
		this.context = context;
		this.sampleRateInHz = sampleRateInHz;
		this.carrierFrequencyInHz = carrierFrequencyInHz;
		this.tradThresholdMultiplier = tradThresholdLevel;
	}
	
	/**
	 * Demodulates the recorded response. A Goertzel filter gives the energy at the carrier
	 * frequency per window; pulses are the periods where that energy drops below a threshold,
	 * and the area of each pulse decides whether it is a 0 or a 1.
	 * @param samples the samples recorded after playing the request.
	 * @param maxExpectedBytes the max expected length of the result
	 * @return the demodulation result
	 */
	public DemodulatorResult demodulate(short[] samples, int maxExpectedBytes)  {
		Timber.d(String.format(Locale.ENGLISH, "demodulating %d samples", samples.length));

		// Energy values at the carrier frequency in iCurrentFFTSize-wide windows.
		int iCurrentFFTSize = 20;
		// Windows are 20 samples wide; at the 44100 Hz rate used by the physical layer, that is
		// about 0.45 ms each.
		GoertzelFilter gf = new GoertzelFilter(carrierFrequencyInHz, sampleRateInHz, iCurrentFFTSize);
		float[] energies = gf.filter(samples);
		return demodulateWithGoertzel(energies,maxExpectedBytes);
	}

	/**
	 * Demodulates samples given energies calculated with the Goertzel filter.
	 * @param energies energy per filter window
	 * @param maxExpectedBytes the max expected length of the result
	 * @return the demodulation result
	 */
	private DemodulatorResult demodulateWithGoertzel(float[] energies, int maxExpectedBytes) {

		// Find, and log, some information about the maximum energy in this set. 
		float maxE = 0;

		// Sorting a copy keeps energies in time order for the pulse scan. An empty energy array
		// makes the index below -1 and throws.
		float[] energiesCopy = energies.clone();
		Arrays.sort(energiesCopy);
		maxE = energiesCopy[energiesCopy.length - 1];
		Timber.d(String.format(Locale.getDefault(), "formatted maxE is %f", maxE));
		// With 200 windows the 95th percentile is index 190, so the few highest windows do not set
		// the threshold.
		maxE = energiesCopy[(int)(energiesCopy.length * 0.95)];
		Timber.d(String.format(Locale.getDefault(), "maxEnergy 95th percentile  is %f", maxE));
		
		// Drop-offs below the threshold represent "off" signal periods.
		float threshold = maxE - maxE * tradThresholdMultiplier;
		// The threshold above is maxE * (1 - multiplier); for maxE 2.0 and a multiplier of 0.4 it
		// is 1.2.
		Timber.d(String.format(Locale.getDefault(), "Threshold energy is %f", threshold));
		int iNumWindows = energies.length;
		boolean[] belowThreshold = new boolean[iNumWindows]; 
		for(int i = 0; i < iNumWindows; i++) belowThreshold[i] = (energies[i] < threshold ? true : false);

		// loop over the energy series and use flank detection to find pulses. There are two parts to this.
		//
		// Part 1: analyze overall pulse energies. Start at the END of the array and keep note of when the
		// value falls below the threshold and when it rises above it again, to create pulseAreas for each pulse.
		// Pulse areas are stored from the end of the array backwards.
		final int numExpectedArrets = (maxExpectedBytes * 8) + 1; // Keeps an eye on num. of bars that have passed
		// There is one slot more than the data bits, e.g. 21 bytes give 169 slots. Slots fill from
		// the end, so the last pulse recorded lands in the last slot.
		int pulseAreas[] = new int[numExpectedArrets];
		// Starting as "below" with no start index means a dip still open at the end of the
		// recording is never counted.
		boolean wasBelow = true;
		int iLastSymAboveTh = -1;
		int nArrets = 0;
		// Stops once every slot is filled; earlier pulses in the recording are ignored.
		for (int i = iNumWindows-1; i >= 0 && nArrets < numExpectedArrets; i--) {
			boolean isBelow = belowThreshold[i];
			if (wasBelow && !isBelow) {
				// end (scanning backwards) of a below-the-threshold period
				if (iLastSymAboveTh >= 0) {
					// The pulse spans [i, iLastSymAboveTh]; sum its area below the threshold.
					int trnDur = iLastSymAboveTh - i;
					int iArea = 0;
					for (int t = i; t <= iLastSymAboveTh; t++) {
						// Each window adds its distance below the threshold, scaled by 10000 and
						// truncated, so areas are in units of 0.0001 energy.
						iArea += (int)((threshold - energies[t])*10000.0F);
					}
					
					// Dips longer than 100 windows are logged and dropped; they take no slot and
					// do not count in nArrets.
					if (trnDur > 100) {
						// This is a problem...
						Timber.d(String.format(Locale.getDefault(), "Got a long pulse of length %d starting at sample %d /ending at %d!",trnDur,iLastSymAboveTh,i));
					} else {
						pulseAreas[numExpectedArrets - 1 - nArrets] = iArea;
						nArrets++;
					}
				}
			} else if (isBelow && !wasBelow) {
				// start (scanning backwards) of a below-the-threshold period
				iLastSymAboveTh = i;
			}
			wasBelow = isBelow;
		}

		Timber.d(String.format(Locale.getDefault(), "received %d pulses", nArrets));

		// If exactly one pulse fewer than expected was found, shift the pulse areas down by one.
		if (nArrets == maxExpectedBytes * 8) {
			Timber.d("Detected 256 bit response; shifting pulseAreas back by -1.");
			System.arraycopy(pulseAreas, 1, pulseAreas, 0, numExpectedArrets - 1);
		} else if (nArrets < numExpectedArrets) {
			// Have not received enough data. Indicate and leave.
			Timber.d(String.format(Locale.getDefault(), "too few pulses observed (%d < %d)", nArrets, numExpectedArrets));
			// With too few pulses there is no data, and pulseAreas still holds zeros in its
			// leading slots.
			return new DemodulatorResult("TOO_FEW_PULSES", 0, 0, maxE, nArrets, null, threshold,
							0, pulseAreas);
		}
					
		// Part 2: find the range of pulse areas and figure out which are short and which are long
		// by looking for the largest gap between sorted areas.
		int MAX = Integer.MIN_VALUE;
		// MIN and MAX cover every slot and feed only the log and the result.
		int MIN = Integer.MAX_VALUE;
		
		for (int j=0; j < numExpectedArrets;j++) {
			int thisArea = pulseAreas[j];
			if (thisArea < MIN) MIN = thisArea;
			if (thisArea > MAX) MAX = thisArea;
		}
		
		// The gap search works on a sorted copy, so pulseAreas keeps bit order.
		int[] SortedPulseAreas = pulseAreas.clone();
		Arrays.sort(SortedPulseAreas);

		int iMaxGap_val = 0;
		int iMaxGap_ind = -1;
		
		// Skipping eight values at each end leaves at least 8 areas below the boundary and 9 above
		// it. The strict > keeps the first of equal gaps; if no gap is positive, the index stays
		// -1.
		for (int j=8;j < SortedPulseAreas.length - 8;j++) {
			// Find max. gap.
			int gap_val = SortedPulseAreas[j] - SortedPulseAreas[j-1];
			if (gap_val > iMaxGap_val) {
				Timber.d(String.format(Locale.getDefault(), "Index of thisArea %d",j));
				iMaxGap_val = gap_val;
				iMaxGap_ind = j;
			}
		}
		Timber.d(String.format(Locale.getDefault(), "Sorted Pulse Areas (undivided): %s", Arrays.toString(SortedPulseAreas)));
		// Give up if there is no maximum gap!
		if (iMaxGap_ind == -1) {
			return new DemodulatorResult("NO_SHORT_ONES_PULSE", MAX, MIN, maxE, nArrets, null,
							threshold, 0, pulseAreas);
		}
		// The division boundary is the middle of the largest gap.
		int iDivisionBoundary = (SortedPulseAreas[iMaxGap_ind] + SortedPulseAreas[iMaxGap_ind - 1])/2;
		// The boundary above is the integer midpoint, e.g. areas 300 and 901 give 600. An area
		// equal to it decodes as 0.
		Timber.d(String.format(Locale.getDefault(), "pulse area range (divided) is [%f %f]; threshold %f", MIN/10000.0F, MAX/10000.0F, iDivisionBoundary/10000.0F));
		
		// OK, now go through and create the binary conversion of the set of pulses.
		ByteArrayOutputStream demodulatedBytes = new ByteArrayOutputStream();
		int bOut = 0;
		int nBits = 0;
		for (int jj=0; jj < numExpectedArrets; jj++) {
			int thisArea = pulseAreas[jj];
			// Bits go in most significant first, so slot 0 becomes bit 7 of byte 0.
			bOut <<= 1;
			if (thisArea > iDivisionBoundary) {
				bOut |= 0x1;
			} 
			nBits++;
			if (nBits == 8) {
				// write one byte and clear
				demodulatedBytes.write(bOut);
				bOut = 0x0;
				nBits = 0;
			}
			// Stops after maxExpectedBytes bytes, so of 169 slots for 21 bytes only 168 are read
			// and the last is never used.
			if (demodulatedBytes.size() == maxExpectedBytes) {
				break;
			}
			
		} 
		Timber.d(String.format(Locale.getDefault(), "demodulated %d bytes", demodulatedBytes.size()));
		return new DemodulatorResult("NONE", MAX, MIN, maxE, nArrets, demodulatedBytes.toByteArray(),
						threshold, iDivisionBoundary, pulseAreas);
	}
}
