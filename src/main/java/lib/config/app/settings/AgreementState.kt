package lib.config.app.settings

import app.location.client.core.PreferenceStore

/**
 * Whether the user has agreed to the privacy policy.
 */
object AgreementState {

    fun isAgreed(): Boolean = PreferenceStore.getBoolean("agreement_agreed")

    fun setAgreed(agreed: Boolean) = PreferenceStore.put("agreement_agreed", agreed)
}
