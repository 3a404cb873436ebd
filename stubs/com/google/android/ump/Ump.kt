// Stand-in for Google's User Messaging Platform, which no registry here serves: the update succeeds,
// no form is shown, and ads may be requested while adsAllowed holds.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    var adsAllowed = true

    fun canRequestAds() = adsAllowed

    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit
    ) = onSuccess()
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation

    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: (FormError?) -> Unit) = listener(null)
}
