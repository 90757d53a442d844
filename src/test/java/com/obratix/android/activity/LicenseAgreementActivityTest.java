/*
 * Opens LicenseAgreementActivity directly with an entry type and uid "42", clicks a button, and
 * checks both the result code and what LicenseRecord remembers for that uid. Agreeing from user
 * login stores the agreement. Closing from tourist auto-login then clears it again.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obratix.android.ScreenCall;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.utils.ResourceIds.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementActivityTest {

    /**
     * The choice is recorded per uid, so both screens use "42" to read the same record.
     */
    private static LicenseAgreementActivity open(String inType) throws Exception {
        Intent intent = new Intent(ScreenCall.host(), LicenseAgreementActivity.class)
                .putExtra(LicenseAgreementActivity.IN_TYPE, inType).putExtra(LicenseAgreementActivity.UID, "42");
        return Robolectric.buildActivity(LicenseAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGamesLicenceAndKeepsTheChoice() throws Exception {
        LicenseAgreementActivity screen = open(LicenseAgreementActivity.IN_TYPE_USER_LOGIN);
        String text = ((TextView) screen.findViewById(IdRes.licenseText)).getText().toString();
        // The text must contain the configured gameName, and the literal GameName token must no
        // longer appear in it.
        assertTrue(text.contains(SdkConfig.getInstance().gameName));
        assertFalse(text.contains("GameName"));
        screen.findViewById(IdRes.agreeButton).performClick();
        assertEquals(LicenseAgreementActivity.USER_LOGIN_RESULT_AGREE, shadowOf(screen).getResultCode());
        // Agreeing writes the choice to LicenseRecord under uid 42.
        assertTrue(new LicenseRecord(screen).isAgreed("42"));

        screen = open(LicenseAgreementActivity.IN_TYPE_TOUR_AUTO_LOGIN);
        screen.findViewById(IdRes.closeButton).performClick();
        assertEquals(LicenseAgreementActivity.TOUR_AUTO_LOGIN_RESULT_DISAGREE, shadowOf(screen).getResultCode());
        // The earlier agreement for 42 is gone after disagreeing, so closing clears the stored
        // choice rather than just leaving it alone.
        assertFalse(new LicenseRecord(screen).isAgreed("42"));
    }
}
