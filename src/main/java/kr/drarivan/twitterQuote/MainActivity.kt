/*
 * Turns a shared plain-text post link into one of three views: the link's quotes page in whatever
 * app handles it, the same page in one pinned browser package, or a search for the link.
 * handleIntent runs from both onCreate and onNewIntent, so a share shows the choice dialog whether
 * it starts the activity or reaches one already running. The two open-quotes paths finish the
 * activity only after a successful launch. The search path always finishes it. Two buttons on the
 * main screen open donation and credit dialogs.
 */
package kr.drarivan.twitterQuote

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before its click listener is set, so the listener never sees it
     * uninitialized.
     */
    private lateinit var donateButton: Button
    private lateinit var creditButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        donateButton = findViewById(R.id.donate)
        creditButton = findViewById(R.id.creditButton)

        donateButton.setOnClickListener {
            showDonatePopup()
        }

        creditButton.setOnClickListener {
            showCreditPopup()
        }

        handleIntent(intent) // 시작 시 intent 처리
    }

    private fun showDonatePopup() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.donateTitle))
            .setMessage(getString(R.string.donateMsg))
            .setNegativeButton(getString(R.string.Toss)) { dialog, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TossLink))))
                dialog.dismiss()
            }
            .setPositiveButton(getString(R.string.KakaoPay)) { dialog, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.KakaoPayLink))))
                dialog.dismiss()
            }
            .setNeutralButton(getString(R.string.close)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showCreditPopup() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.introTitle))
            .setMessage(getString(R.string.introMsg))
            .setPositiveButton(getString(R.string.Twitter)) { dialog, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev")))
                dialog.dismiss()
            }
            .setNeutralButton(getString(R.string.close)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Both the action and the MIME type must match. A normal launcher start fails this test
        // and shows no dialog.
        if (Intent.ACTION_SEND == intent.action && "text/plain" == intent.type) {
            val sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
            // A send without text extra shows nothing.
            if (sharedUrl != null) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.quoteTitle))
                    .setMessage(getString(R.string.quoteMsg))
                    .setNegativeButton(getString(R.string.AppButton)){ dialog, _ ->
                        openUrlInBrowser(sharedUrl)
                        dialog.dismiss()
                    }
                    .setPositiveButton(getString(R.string.chrome)) { dialog, _ ->
                        openUrlChrome(sharedUrl)
                        dialog.dismiss()
                    }
                    .setNeutralButton(getString(R.string.search)) { dialog, _ ->
                        openQuoteSearch(sharedUrl)
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private fun openUrlInBrowser(url: String) {
        // Drops everything from the first "?", so tracking parameters go. It then rewrites the
        // x.com host prefix to the twitter.com one and appends "/quotes". A link with a different
        // scheme or host keeps its host.
        val cleanedUrl = url.substringBefore("?").replace("https://x.com", "https://twitter.com") + "/quotes"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cleanedUrl)))
        } catch (e: ActivityNotFoundException) {
            // Returning here skips finish(), so the activity stays open when no app can open the
            // link.
            return
        }
        finish()
    }

    private fun openUrlChrome(url: String) {
        val cleanedUrl = url.substringBefore("?").replace("https://x.com", "https://twitter.com") + "/quotes"
        val intent = Intent(Intent.ACTION_VIEW)
        // Suppresses the transition animation of the launched activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // Pinning the package makes startActivity throw ActivityNotFoundException when that
        // browser is not installed, since nothing else may handle the intent; the screen then stays.
        intent.setPackage("com.android.chrome")
        intent.data = Uri.parse(cleanedUrl)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return
        }
        finish()
    }

    private fun openQuoteSearch(url: String) {
        val cleanedUrl = url.substringBefore("?").replace("https://x.com", "https://twitter.com")
        // The search query is the cleaned link without "/quotes". It is inserted as is, with no
        // URL encoding.
        val searchUrl = "https://twitter.com/search?q=$cleanedUrl"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl)))
        // Unlike the other two paths, this one has no fallback and always closes the activity
        // after starting the search.
        finish()
    }
}
