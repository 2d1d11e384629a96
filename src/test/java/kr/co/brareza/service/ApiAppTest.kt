/*
 * Points a Retrofit client built from ApiApp at a MockWebServer on the loopback address and checks
 * both calls. It checks the path and query each request sends, and how Gson maps the JSON reply
 * onto header and body fields. answer writes six counts in the same order countsOf reads them
 * back. A field bound to the wrong JSON name therefore shows up as a mismatched list.
 */
package kr.co.brareza.service

import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The site's app API, served by a loopback server in the test. */
class ApiAppTest {

    private val site = MockWebServer()
    private lateinit var api: ApiApp

    @Before
    fun start() {
        // Port 0 lets the system choose a free port, and site.url then supplies the real base URL.
        site.start(InetAddress.getByName("127.0.0.1"), 0)
        api = Retrofit.Builder()
            .baseUrl(site.url("/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiApp::class.java)
    }

    @After
    fun stop() = site.shutdown()

    /**
     * counts must hold at least six values, indexed 0 to 5, in the field order countsOf uses.
     */
    private fun answer(counts: List<Int>, profileImg: String) = MockResponse().setBody("""
        {"header": {"statusCode": 200, "reason": "OK"},
         "body": {"errandApplyCnt": ${counts[0]}, "errandCnt": ${counts[1]}, "applicantCnt": ${counts[2]},
                  "errandScheduleCnt": ${counts[3]}, "errandSupportCnt": ${counts[4]}, "chatCnt": ${counts[5]},
                  "profileImg": "$profileImg"}}
    """.trimIndent())

    private fun countsOf(body: ResponseBody) = listOf(body.errandApplyCnt, body.errandCnt, body.applicantCnt,
        body.errandScheduleCnt, body.errandSupportCnt, body.chatCnt)

    @Test
    fun bothCallsParseTheSitesAnswer() {
        site.enqueue(answer(listOf(1, 2, 3, 4, 5, 6), "https://brareza.co.kr/profile/7.png"))
        // execute runs synchronously, so takeRequest below finds the request already recorded.
        val footer = api.getBottomInfo("token-7").execute().body()!!
        val footerRequest = site.takeRequest()
        assertEquals("/api/app/getFooterInfo", footerRequest.requestUrl!!.encodedPath)
        // The token travels as a query parameter, not a header.
        assertEquals("token-7", footerRequest.requestUrl!!.queryParameter("token"))
        assertEquals(200, footer.header.statusCode)
        assertEquals("OK", footer.header.reason)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), countsOf(footer.body))
        assertEquals("https://brareza.co.kr/profile/7.png", footer.body.profileImg)

        // An empty profileImg is sent here, and only the path and counts are checked for
        // getCounter.
        site.enqueue(answer(listOf(9, 8, 7, 6, 5, 4), ""))
        val counter = api.getCounter().execute().body()!!
        assertEquals("/api/app/getErrandCnt", site.takeRequest().requestUrl!!.encodedPath)
        assertEquals(listOf(9, 8, 7, 6, 5, 4), countsOf(counter.body))
    }
}
