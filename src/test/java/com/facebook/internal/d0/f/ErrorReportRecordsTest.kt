/*
 * Checks how instrument error-log files in the Facebook SDK's report directory are listed,
 * ordered, read back and removed after an upload response. Before each test the SDK is initialized
 * with an executor that never runs its work, and the report directory is emptied. The private
 * helpers write one record the way the SDK does, list and order the saved ones, and build a
 * successful Graph response from raw JSON.
 */
package com.facebook.internal.d0.f

import androidx.test.core.app.ApplicationProvider
import com.facebook.FacebookRequestError
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.instrument.InstrumentUtility
import com.smart.vpn.fast.proxy.AppHost
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorReportRecordsTest {
    companion object {
        // The app's own config sync at each start goes to the local backend.
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private lateinit var dir: File

    @Before
    fun sdk() {
        // A no-op executor: the SDK's own fetches never run, nothing leaves the machine.
        FacebookSdk.setExecutor {}
        // A fixed application id and client token give sdkInitialize the values it needs without
        // app metadata.
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("local")
        FacebookSdk.sdkInitialize(ApplicationProvider.getApplicationContext())
        dir = InstrumentUtility.getInstrumentReportDir()!!
        // Emptied before each test, so counts and order only see files that test wrote.
        dir.listFiles()!!.forEach { it.delete() }
    }

    /** Builds a record and writes it as the SDK writes instrument files. */
    private fun write(message: String) = a(message).also { InstrumentUtility.writeFile(it.a_4, it.toString()) }

    private fun saved() = dir.listFiles(d())!!.map { a(it) }.sortedWith(b())

    /**
     * A response with no error whose body is the given JSON, as the upload callback receives it.
     */
    private fun success(json: String) = GraphResponse(GraphRequest(), null, json, JSONObject(json))

    @Test
    fun recordsAreReadBackSortedAndDeletedAfterSuccessfulUpload() {
        write("first")
        Thread.sleep(1000) // names and timestamps are in whole seconds
        write("second")
        // A file with another prefix is placed in the directory and must still be there after the
        // successful upload below.
        File(dir, "crash_log_1.json").writeText("{}")
        val records = saved()
        // The later write is expected first.
        assertEquals(listOf("second", "first"), records.map { it.b })
        assertEquals(records.map { "error_log_${it.c}.json" }, records.map { it.a_4 })

        // An error response must leave both files in place.
        c(ArrayList(records)).onCompleted(GraphResponse(GraphRequest(), null, FacebookRequestError(500, "OAuthException", "down")))
        assertEquals(2, saved().size)
        // A body with success true is expected to delete every uploaded file.
        c(ArrayList(records)).onCompleted(success("""{"success":true}"""))
        assertEquals(emptyList<a>(), saved())
        // Only the unrelated crash_log file remains afterwards.
        assertEquals(listOf("crash_log_1.json"), dir.list()!!.toList())
    }

    @Test
    fun recordWithoutTimestampSortsFirst() {
        write("dated")
        // A name that matches but holds unparsable content is still listed. Its record is expected
        // first, with null fields.
        File(dir, "error_log_7.json").writeText("not json")
        val records = saved()
        assertNull(records[0].c)
        assertEquals(listOf(null, "dated"), records.map { it.b })
    }

    @Test
    fun onlyErrorLogDigitsJsonNamesAreAccepted() {
        val names = listOf("error_log_170.json", "error_log_.json", "error_log_1.json.tmp", "crash_log_1.json",
            "error_log_1a.json", "my_error_log_1.json")
        // The test expects only error_log_ followed by one or more digits and then .json to pass.
        // Empty digits, letters, an extra suffix or an extra prefix are all rejected.
        assertEquals(listOf("error_log_170.json"), names.filter { d().accept(dir, it) })
    }

    @Test
    fun filesAreKeptWithoutSuccess() {
        val records = arrayListOf<Any>(write("kept"))
        // Neither success false nor a body without the key may delete the file.
        c(records).onCompleted(success("""{"success":false}"""))
        c(records).onCompleted(success("{}"))
        assertFalse(saved().isEmpty())
    }
}
