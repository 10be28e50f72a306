package lib.config.app.settings

import app.location.client.core.PreferenceStore

/**
 * Whether the user has agreed to the privacy policy: a Long under "permission", 0 = not agreed,
 * the value About's revoke and account deletion write back.
 */
object AgreementState {

    fun isAgreed(): Boolean = PreferenceStore.getLong("permission") != 0L

    fun setAgreed(agreed: Boolean) = PreferenceStore.put("permission", if (agreed) 1L else 0L)
}
