/*
 * Builds a PhoneMatcher from the handset's Build brand, manufacturer, model, device and hardware
 * strings and returns its matching audio settings.
 */
package za.torteren;

import android.os.Build;

import com.rennezo.libcable.phonematching.PhoneMatcher;
import com.rennezo.libcable.phonematching.PhoneSettings;

public abstract class PhoneManager {

    public static PhoneSettings audioSettings() {
        PhoneMatcher phoneMatcher = new PhoneMatcher(Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.HARDWARE);
        return phoneMatcher.getMatchingAttributes();
    }

}
