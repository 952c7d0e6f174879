/*
 * Tests the main activity under Robolectric by launching it, clicking its buttons and the buttons
 * of the latest dialog, then checking the intent it started next. The share, launch and press
 * helpers build an incoming send intent, start the activity through its lifecycle, and click
 * through a dialog, in that order. Each share case launches a fresh activity because a handled
 * share finishes it.
 */
package kr.drarivan.twitterQuote

import android.content.DialogInterface.*
import android.content.Intent
import android.content.Intent.*
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Builds an incoming send intent; text may be null to cover a share without text.
     */
    private fun share(text: String?, type: String = "text/plain") =
        Intent(ACTION_SEND).setType(type).putExtra(EXTRA_TEXT, text)

    private fun launch(intent: Intent = Intent()) = buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Clicks the layout button first when one is given, so the dialog exists before its button is
     * pressed. Returns the next started intent, or null if nothing was started.
     */
    private fun press(activity: MainActivity, which: Int, button: Int? = null): Intent? {
        button?.let { activity.findViewById<Button>(it).performClick() }
        (getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Runs queued main-thread work so any activity start caused by the click is recorded
        // before it is read.
        idleMainLooper()
        return shadowOf(activity).nextStartedActivity
    }

    @Test fun launchShowsButtonsAndNoDialog() {
        val activity = launch()
        assertNotNull(activity.supportActionBar)
        assertEquals("Donate", activity.findViewById<Button>(R.id.donate).text)
        assertEquals("Credits", activity.findViewById<Button>(R.id.creditButton).text)
        assertNull(getLatestDialog())
    }

    @Test fun donateOpensPaymentLinksOrCloses() {
        val activity = launch()
        // A null URL means the neutral button starts nothing, so the safe call yields null.
        for ((which, url) in listOf(BUTTON_NEGATIVE to "https://toss.me/example_dev",
                BUTTON_POSITIVE to "https://qr.kakaopay.com/example_dev", BUTTON_NEUTRAL to null)) {
            assertEquals(url, press(activity, which, R.id.donate)?.dataString)
            assertFalse(getLatestDialog().isShowing)
        }
    }

    @Test fun creditsOpensTwitter() {
        val started = press(launch(), BUTTON_POSITIVE, R.id.creditButton)
        assertEquals("https://twitter.com/example_dev", started?.dataString)
    }

    @Test fun shareOpensQuotesInAppChromeOrSearch() {
        val post = "https://twitter.com/dev/status/1"
        // The x.com link with its query is expected to become a twitter.com post URL. Only the
        // search URL keeps the post as an unencoded q value.
        for ((which, url) in listOf(BUTTON_NEGATIVE to "$post/quotes", BUTTON_POSITIVE to "$post/quotes",
                BUTTON_NEUTRAL to "https://twitter.com/search?q=$post")) {
            val activity = launch(share("https://x.com/dev/status/1?s=20"))
            val started = press(activity, which)!!
            assertEquals(ACTION_VIEW to url, started.action to started.dataString)
            // Only the positive button targets the Chrome package and adds the no-animation flag.
            val chrome = which == BUTTON_POSITIVE
            assertEquals(chrome, started.`package` == "com.android.chrome")
            assertEquals(chrome, started.flags and FLAG_ACTIVITY_NO_ANIMATION != 0)
            assertTrue(activity.isFinishing)
        }
    }

    @Test fun shareOfTextThatNoAppOpensKeepsTheScreen() {
        for (which in listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE)) {
            val activity = launch(share("hello"))
            // Makes starting an activity that nothing resolves throw, and the screen must stay
            // open afterwards.
            shadowOf(activity.application).checkActivities(true)
            press(activity, which)
            assertFalse(activity.isFinishing)
        }
    }

    @Test fun shareWhileRunningOpensQuoteDialog() {
        // Delivers the share to an already running activity rather than at launch.
        buildActivity(MainActivity::class.java).setup().newIntent(share("x"))
        assertTrue(getLatestDialog().isShowing)
    }

    @Test fun shareWithoutTextOrOfOtherTypeOpensNoDialog() {
        launch(share(null))
        launch(share("x", "image/png"))
        assertNull(getLatestDialog())
    }
}
