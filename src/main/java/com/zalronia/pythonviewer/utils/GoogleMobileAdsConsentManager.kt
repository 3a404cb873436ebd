/*
 * gatherConsent first refreshes the consent status, then has UMP show its form only if one is
 * required; either path ends by calling the listener with an error or null. canRequestAds reads
 * the stored status whenever it is asked, so callers check it once the listener has run.
 */
package com.zalronia.pythonviewer.utils

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/** Gathers the user's consent through the User Messaging Platform; one instance for the app. */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /** Whether the consent information lets ads be requested. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Updates the consent information, shows the consent form where one is required, then calls the listener. */
    fun gatherConsent(activity: Activity, onConsentGatheringCompleteListener: (FormError?) -> Unit) {
        consentInformation.requestConsentInfoUpdate(
            activity, ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener) },
            { requestConsentError -> onConsentGatheringCompleteListener(requestConsentError) }
        )
    }

    companion object {
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Only the application context is kept, so passing an activity does not tie the shared
         * instance to it.
         */
        fun getInstance(context: Context) =
            instance ?: GoogleMobileAdsConsentManager(context.applicationContext).also { instance = it }
    }
}
