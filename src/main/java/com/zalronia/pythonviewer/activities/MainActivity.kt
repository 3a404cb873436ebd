/*
 * Serves as the app's home screen: it gathers ad consent, starts the Google Mobile Ads SDK, and
 * routes taps to a Python file picker, the converted-PDF list, the edited-files list and settings.
 * On Android Q and above, files come through the system document picker. Below Q, storage
 * permission is requested at runtime before a path-based chooser or list screen opens. The three
 * file actions share one counter and one cached interstitial ad: when the counter is 0, a loaded
 * ad is shown and navigation waits for its dismissal. The code-opening flows store the chosen
 * file's name, location and text in Constants before the viewer starts.
 */
package com.zalronia.pythonviewer.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.obsez.android.lib.filechooser.ChooserDialog
import com.zalronia.pythonviewer.R
import com.zalronia.pythonviewer.utils.AdaptiveBanner
import com.zalronia.pythonviewer.utils.Constants
import com.zalronia.pythonviewer.utils.GoogleMobileAdsConsentManager
import com.zalronia.pythonviewer.utils.VersionChecker
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : AppCompatActivity() {

    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    /**
     * The counter wraps when it reaches this value. With 3, an ad attempt happens on the 1st, 4th,
     * 7th… action across all three ad-gated flows.
     */
    private val adToShowAt = 3
    /**
     * Shared by goToEditedFileActivity, pdfFileActivityWithAds and the chooser listener, so the
     * counter advances on any of those actions, whichever it was.
     */
    private var mAdCounter = 0
    /**
     * Null until a load succeeds. It is reset to null after a dismissal or a failed load, so a
     * shown ad is not reused.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null

    // Use an atomic boolean to initialize the Google Mobile Ads SDK and load ads once.
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    /**
     * Consent may already be known from an earlier session, so ads can start right away. The
     * gatherConsent callback covers consent that arrives later; the AtomicBoolean stops a second
     * initialization.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this)
        // Consent is gathered asynchronously; once it is, ads start if they may be requested.
        googleMobileAdsConsentManager.gatherConsent(this) {
            // Runs when consent gathering finishes, possibly after onCreate has returned.
            if (googleMobileAdsConsentManager.canRequestAds) initializeMobileAdsSdk()
        }

        // This sample attempts to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds) initializeMobileAdsSdk()


        val layoutCodeEditor = findViewById<LinearLayout>(R.id.layoutCodeEditor)
        val layoutPdfFiles = findViewById<LinearLayout>(R.id.layoutPdfFiles)
        val layoutEditedFiles = findViewById<LinearLayout>(R.id.layoutEditedFiles)
        val imgSetting = findViewById<ImageView>(R.id.imgSetting)

        layoutCodeEditor.setOnClickListener {
            getFileFromDeviceStorage()
        }
        layoutPdfFiles.setOnClickListener {
            // From Q onward no runtime storage permission is requested here. Older versions ask
            // for read and write first.
            if (VersionChecker.isAndroidQOrAbove()) {
                pdfFileActivityWithAds()
            } else {
                val permissions =
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                // Only onGranted is overridden, so a denial leaves the user on this screen with
                // nothing opened.
                Permissions.check(
                    this, permissions, null,
                    null, object : PermissionHandler() {
                        override fun onGranted() {
                            pdfFileActivityWithAds()
                        }
                    }
                )
            }
        }
        imgSetting.setOnClickListener {
            goToSettingActivity()
        }
        layoutEditedFiles.setOnClickListener {
            if (VersionChecker.isAndroidQOrAbove()) {
                goToEditedFileActivity()
            } else {
                // Listing edited files needs only read access, unlike the PDF and picker paths.
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                Permissions.check(
                    this, permissions, null,
                    null, object : PermissionHandler() {
                        override fun onGranted() {
                            goToEditedFileActivity()
                        }
                    }
                )
            }
        }
        // This sample attempts to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds) initializeMobileAdsSdk()
    }

    /**
     * Called only from the SDK initialization callback, so the banner never loads before the SDK
     * is ready.
     */
    private fun loadBannerAd() {
        val adContainerView = findViewById<FrameLayout>(R.id.layoutAdContainer)
        AdaptiveBanner.show(this, adContainerView)
    }

    private fun goToSettingActivity() {
        val intent = Intent(this, SettingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

    /**
     * When the counter is 0 and an ad is cached, the ad is shown and the screen opens from the
     * dismissal callback. Otherwise the screen opens at once and a fresh ad load is requested for
     * the next gated action.
     */
    fun goToEditedFileActivity() {
        if (mAdCounter == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                val intent = Intent(this, EditedCodeFileActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
                mInterstitialAd = null
                if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
            }
            // When no ad is cached, the safe call skips this. A failure to show is routed to the
            // dismissal handler, so the user still reaches the screen.
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    mInterstitialAd = null
                    val intent = Intent(this@MainActivity, EditedCodeFileActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    startActivity(intent)
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) = onAdDismissedFullScreenContent()
            }
        } else {
            val intent = Intent(this, EditedCodeFileActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
        }
        // Example: the counter goes 0 to 1, then 1 to 2, then 2 to 3, where it resets to 0. The
        // next action is then ad-gated again.
        mAdCounter++
        if (mAdCounter == adToShowAt) {
            mAdCounter = 0
        }
    }

    /**
     * On Q and above, the result returns asynchronously through launchActivityForResult. Below Q,
     * the legacy chooser opens only after permission is granted.
     */
    private fun getFileFromDeviceStorage() {
        if (VersionChecker.isAndroidQOrAbove()) {
            // Both Python source and compiled-code MIME types are offered. The base type is also
            // set, since EXTRA_MIME_TYPES refines it.
            val mimeTypes = arrayOf("text/x-python", "application/x-python-code")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "text/x-python"
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                addCategory(Intent.CATEGORY_OPENABLE)
                // The flag is ORed into the existing flags so the returned URI stays readable.
                flags = flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            launchActivityForResult.launch(intent)
        } else {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            Permissions.check(
                this, permissions, null,
                null, object : PermissionHandler() {
                    override fun onGranted() {
                        showFilePicker()
                    }
                }
            )
        }
    }

    /**
     * Follows the same counter-and-ad gate as goToEditedFileActivity, but the target is the
     * converted-PDF list.
     */
    fun pdfFileActivityWithAds() {
        if (mAdCounter == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                goToConvertedPdfFileActivity()
                // Clears both the cached ad and the stored request before a new load is requested.
                destroyInterstitialAd()
                if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
            }

            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    goToConvertedPdfFileActivity()
                    mInterstitialAd = null
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) = onAdDismissedFullScreenContent()
            }

        } else {
            goToConvertedPdfFileActivity()

            if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
        }
        mAdCounter++
        if (mAdCounter == adToShowAt) {
            mAdCounter = 0
        }
    }

    private fun goToConvertedPdfFileActivity() {
        val intent = Intent(this, ConvertedPdfFileActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

    private fun showFilePicker() {
        // Used only below Q. It lists files ending in py or pyc, starting at the external storage
        // root, with the path view right-aligned so the deepest folder stays visible.
        ChooserDialog(this)
            .withStartFile(Environment.getExternalStorageDirectory().absolutePath)
            .withStartFile(Environment.getExternalStorageDirectory().absolutePath + "/")
            .withFilter(false, false, "py", "pyc")
            .titleFollowsDir(true)
            .displayPath(true)
            .customizePathView { pathTextView -> pathTextView.gravity = Gravity.END }.withChosenListener { path, _ ->
                var fileName = path.substring(path.lastIndexOf("/") + 1)
                // Only the last extension is removed, as in the picker result handler: "a.b.py"
                // becomes "a.b".
                fileName = fileName.substringBeforeLast(".")
                // Stored before any ad or navigation, so the viewer can read the name and path
                // however the flow continues.
                Constants.strFileName = fileName
                Constants.codeFilePath = path
                // When an ad shows, reading the file waits for its dismissal. Because the path is
                // captured by the callback, the same file opens afterwards.
                if (mAdCounter == 0) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this)
                    } else {
                        getCodeFromPath(path)
                        mInterstitialAd = null
                        if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
                    }
                    mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                getCodeFromPath(path)
                                mInterstitialAd = null
                            }
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) = onAdDismissedFullScreenContent()
                        }
                } else {
                    getCodeFromPath(path)
                    if (googleMobileAdsConsentManager.canRequestAds) loadInterstitialAd()
                }
                mAdCounter++
                if (mAdCounter == adToShowAt) {
                    mAdCounter = 0
                }
            }
            .build()
            .show()
    }

    /**
     * Expects a content URI string on Q and above and a plain filesystem path below Q, matching
     * what each picker passes in.
     */
    fun getCodeFromPath(path: String) {
        val uri = if (VersionChecker.isAndroidQOrAbove()) Uri.parse(path) else Uri.fromFile(File(path))

        // If the stream cannot be opened, nothing is read and no screen opens.
        val inputStream = runCatching { contentResolver.openInputStream(uri) }.getOrNull()
        // use closes the stream after reading. The whole file is read as one string into
        // Constants.sourceCode before the viewer starts.
        inputStream?.use {
            val reader = it.bufferedReader()
            Constants.sourceCode = reader.readText()
            goToCodeViewerActivity()
        }
    }

    private fun goToCodeViewerActivity() {
        // Set on every launch so the viewer always treats the loaded text as Python.
        Constants.languageExtension = "py"
        val intent = Intent(this, CodeViewerActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

    /**
     * Registered as a property initializer so registration happens before the activity starts,
     * which the activity-result API requires.
     */
    private val launchActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled pick or a result without a URI leaves everything unchanged.
                result.data?.data?.let { uri ->
                    var fileName = Constants.getFileNameFromUri(uri, this)!!
                    // Only the last extension is cut: "tool.v2.py" becomes "tool.v2", and a name
                    // without a dot is kept whole.
                    if (fileName.contains(".")) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."))
                    }
                    Constants.strFileName = fileName
                    // Kept as the URI string; getCodeFromPath parses it back with Uri.parse on Q
                    // and above.
                    Constants.codeFilePath = uri.toString()
                    getCodeFromPath(uri.toString())
                }
            }
        }

    /**
     * Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded. A gated action
     * before then navigates without an ad.
     */
    fun loadInterstitialAd() {
        // Request an interstitial ad
        adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this, getString(R.string.interstitial_ad), adRequest!!, object : InterstitialAdLoadCallback() {
                // A failed load clears the cache, so the next gated action navigates directly.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                // Replaces any previously cached ad; only the latest loaded ad is kept.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            }
        )
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value: the first call sees false and proceeds, and every later
        // call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK, then load the ads.
        MobileAds.initialize(this) {
            // Loads start only after the SDK reports initialization complete.
            loadInterstitialAd()
            loadBannerAd()
        }
    }

    /**
     * Drops references only; no ad object is explicitly released here.
     */
    private fun destroyInterstitialAd() {
        mInterstitialAd = null
        adRequest = null
    }

    /**
     * Clears the cached ad and request when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyInterstitialAd()
    }

}
