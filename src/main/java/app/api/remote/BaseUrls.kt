package app.api.remote

fun baseUrlFor(host: Int): String = System.getProperty(BASE_URL_PROPERTY)?.takeIf { host in 2..5 } ?: when (host) {
    2 -> {
        "https://app-api.backend.example/"
    }

    3 -> {
        "https://aip.baidubce.com/"
    }

    4 -> {
        "https://api.kuyinyun.com/"
    }
    5->{
        "https://cx.shouji.360.cn/"
    }
    // Unknown host type: no base URL was assigned
    else -> throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
}

/**
 * Names the system property that, when set (e.g. "http://127.0.0.1:8080/"), replaces the base URL
 * of every host; unset in normal use.
 */
const val BASE_URL_PROPERTY = "app.api.baseUrl"
