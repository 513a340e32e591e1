/*
 * Robolectric tests of PopupAccount, which takes its account type from a static field assigned
 * before the activity is built. An Instagram popup stays open, and its button starts a view intent
 * for an instagram.com link. Facebook and Google finish at once with an "unavailable" toast. With
 * no active network, Instagram also finishes, with the connection-failed toast. The context from
 * AppTestSupport.fresh() gives the connectivity service that the offline case changes.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.ralnerel.ultimatechesttrackerforclash.activities.PopupAccount;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupAccountTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppTestSupport.fresh();
    }

    /**
     * The static accountType is assigned before setup() creates the activity, so the popup is
     * built with this type. The field keeps the value, so later opens in the same test see the
     * last type assigned unless they set it again.
     */
    private PopupAccount open(PopupAccount.AccountType type) {
        PopupAccount.accountType = type;
        return Robolectric.buildActivity(PopupAccount.class).setup().get();
    }

    @Test
    public void instagramKeepsThePopupAndItsButtonOpensTheLink() {
        PopupAccount popup = open(PopupAccount.AccountType.INSTAGRAM);
        assertFalse(popup.isFinishing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.area_instagram).getVisibility());
        click(popup.findViewById(R.id.instagram_bt));
        // getNextStartedActivity takes the intent the button tap started off the shadow's queue. A
        // null here would mean the tap started nothing.
        Intent link = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("http://instagram.com/"));
    }

    @Test
    public void facebookAndGoogleAreUnavailableAndOfflineTheConnectionFails() {
        assertTrue(open(PopupAccount.AccountType.FACEBOOK).isFinishing());
        assertEquals("Facebook currently unavailable!", ShadowToast.getTextOfLatestToast());
        assertTrue(open(PopupAccount.AccountType.GOOGLE).isFinishing());
        assertEquals("Google currently unavailable!", ShadowToast.getTextOfLatestToast());

        // From here on, the shadow ConnectivityManager reports no active network. This comes after
        // the Facebook and Google checks, so those two still finish for being unavailable and not
        // for being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(open(PopupAccount.AccountType.INSTAGRAM).isFinishing());
        assertEquals(context.getString(R.string.internet_connection_failed), ShadowToast.getTextOfLatestToast());
    }
}
