package app.api.remote

fun baseUrlFor(host: Int): String = when (host) {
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
