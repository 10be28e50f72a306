// Stand-in for the ad SDK's dialog helper (ads are not rebuilt here): it only keeps the login flag.
package app.ad.client.core

object AdDialog {

    private var loggedIn = false

    @JvmStatic
    fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }
}
