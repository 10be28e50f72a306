package app.api.remote

import android.os.Build
import android.os.Looper
import app.api.remote.standin.StandInServer
import app.location.client.core.PreferenceStore
import com.anfmd.cbvnd.pakdke.ApiResult
import com.core.app.holder.AppContextHolder
import com.data.remote.model.ConfigRequest
import com.net.api.request.FeedbackRequest
import com.talrifen.vbnge.qpose.FeedbackViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.feedback.repository.FeedbackRepository as RemoteDataSource

@RunWith(RobolectricTestRunner::class)
class RemoteCallsTest {

    @Before
    fun setUp() {
        StandInServer.start()
        (RuntimeEnvironment.getApplication() as AppContextHolder).initialize()
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun feedbackFromViewModelReachesStandInAndReplyComesBack() {
        val viewModel = GlobalContext.get().koin.get<FeedbackViewModel>()
        viewModel.getFeedback(FeedbackRequest().apply {
            appSource = "ykxj"
            content = "来电秀无法设置"
            contactInformation = "13912345678"
            feedbackType = 2
        })
        var reply: String? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            reply = viewModel.feedbackMessage.value ?: run { Thread.sleep(50); null } ?: continue
            break
        }
        val stored = StandInServer.feedbacks.last()
        assertEquals("来电秀无法设置", stored.body.get("content").asString)
        assertTrue(reply, reply!!.contains("编号 ${stored.id}"))
    }

    @Test
    fun nonSuccessCodeBecomesError() = runBlocking {
        val result = RemoteDataSource().feedback(FeedbackRequest().apply {
            content = "x"
            contactInformation = "12345"
            feedbackType = 1
        })
        assertEquals("Failed to get feedbackcontact is not a mobile number", (result as ApiResult.Error).exception.message)
        try {
            ServiceFactory(2).api.configInfoList(ConfigRequest().apply { appSource = "ykxj"; configKey = "no_such_key" }).apiData()
            fail("apiData must throw on a non-200 code")
        } catch (e: ApiException) {
            assertEquals(404, e.code)
        }
    }

    @Test
    fun commonParamsReachTheServer() = runBlocking {
        PreferenceStore.put("cpt_chl", "huawei")
        val location = ServiceFactory(5).api.phoneArea(mapOf("number" to "13800138000"))
        assertEquals("北京", location.data?.province)
        val query = StandInServer.requests.last { it.path == "phonearea.php" }.query
        assertEquals("ykxj", query["reqAppSource"])
        assertEquals("100", query["appver"])
        assertEquals("huawei", query["channel"])
        assertEquals(Build.MANUFACTURER.lowercase(), query["brand"])
    }
}
