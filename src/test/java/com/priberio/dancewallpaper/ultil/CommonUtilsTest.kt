/*
 * Calls each CommonUtils helper and reads its visible effect back through Robolectric shadows: the
 * next intent an activity started, the latest toast or log line, files under a temporary folder,
 * preferences, and services the App started or stopped. Helpers that take no context are checked
 * against the App instance, so App.getInstance() must already be set when the fields are built, or
 * the !! throws.
 */
package com.priberio.dancewallpaper.ultil

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.priberio.audiobook.view.event.OnActionCallback
import com.priberio.dancewallpaper.App
import com.priberio.dancewallpaper.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    @get:Rule
    val temp = TemporaryFolder()

    private val utils = CommonUtils.instance
    private val app = App.getInstance()!!
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The intent the activity started, and the one inside it when that is a chooser. */
    private fun started(): Pair<Intent, Intent?> {
        // nextStartedActivity removes the intent it returns, so each call reads the next one in
        // order and must follow exactly one helper call that started something.
        val intent = shadowOf(activity).nextStartedActivity
        return intent to intent.getParcelableExtra(Intent.EXTRA_INTENT)
    }

    class TestService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    @Test
    fun loadAnimRunsOnTheViewAndTellsTheCallbackItsEnd() {
        val view = View(activity)
        activity.addContentView(view, ViewGroup.LayoutParams(10, 10))
        // The first call has no callback and must still attach the animation to the view.
        utils.loadAnim(view, android.R.anim.fade_in)
        assertNotNull(view.animation)
        val keys = mutableListOf<String>()
        utils.loadAnim(view, android.R.anim.fade_out, object : OnActionCallback {
            override fun callBack(key: String, vararg obj: Any?) {
                keys.add(key)
            }
        })
        // Nothing is reported until the main looper advances; idling two seconds lets the fade-out
        // end, after which exactly one end key is expected.
        assertEquals(emptyList<String>(), keys)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(CommonUtils.KEY_END_ANIM), keys)
    }

    @Test
    fun toastAndLog() {
        utils.toast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        utils.log("a line")
        // The log tag is CommonUtils' fully qualified class name at debug level.
        val log = ShadowLog.getLogsForTag(CommonUtils::class.java.name).last()
        assertEquals(Log.DEBUG to "a line", log.type to log.msg)
    }

    @Test
    fun openLinkAppViewsTheUrlAndSwallowsAFailure() {
        // Only this call's intent is checked; the second call passes as long as openLinkApp
        // returns without throwing.
        utils.openLinkApp(activity, "https://example.com/app")
        val (intent, _) = started()
        assertEquals(Intent.ACTION_VIEW to "https://example.com/app", intent.action to intent.dataString)
        // The application context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
        utils.openLinkApp(app, "https://example.com/app")
    }

    @Test
    fun shareAppAndSupportOpenChoosers() {
        utils.shareApp(activity)
        val (share, text) = started()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Each chooser carries the real intent in EXTRA_INTENT, so text, subject and mail URI are
        // read from the inner one.
        assertEquals(Intent.ACTION_SEND to "text/plain", text!!.action to text.type)
        assertEquals("https://play.google.com/store/apps/details?id=com.priberio.dancewallpaper", text.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("FeedBack", text.getStringExtra(Intent.EXTRA_SUBJECT))

        utils.support(activity)
        val (support, mail) = started()
        assertEquals(Intent.ACTION_CHOOSER, support.action)
        assertEquals(Intent.ACTION_VIEW, mail!!.action)
        // Subject, an empty body and the recipient all travel as query parameters of a bare mailto
        // URI.
        assertEquals("mailto:?SUBJECT=FeedBack&body=&to=feedback@mail.example", mail.dataString)
    }

    @Test
    fun rateAndMoreAppsOpenTheMarket() {
        // By default Robolectric records started intents without checking that anything handles
        // them, so both helpers keep their market URIs here.
        utils.rateApp(activity)
        assertEquals("market://details?id=com.priberio.dancewallpaper", started().first.dataString)
        utils.moreApp(activity)
        assertEquals("market://search?q=pub:Example Apps", started().first.dataString)
    }

    @Test
    fun rateAndMoreAppsFallBackToTheWebWithoutAMarketApp() {
        // Starting an unresolved intent now throws ActivityNotFoundException, so the market URIs
        // fail and the helpers must retry with web URLs; a fake browser resolves only these two
        // URLs, so each must match the helper's exactly, scheme included.
        shadowOf(app).checkActivities(true)
        val rate = "https://play.google.com/store/apps/details?id=com.priberio.dancewallpaper"
        val more = "http://play.google.com/store/apps/developer?id=Example Apps"
        for (url in listOf(rate, more)) {
            val browser = ResolveInfo()
            browser.activityInfo = ActivityInfo()
            browser.activityInfo.packageName = "com.example.browser"
            browser.activityInfo.name = "Browser"
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        }
        utils.rateApp(activity)
        assertEquals(rate, started().first.dataString)
        utils.moreApp(activity)
        assertEquals(more, started().first.dataString)
    }

    @Test
    fun shareFileSendsTheFileAsAReadableContentStream() {
        val song = temp.newFile("song.mp3")
        song.writeText("tune")
        utils.shareFile(activity, song.path)
        val (chooser, send) = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND to "*/*", send!!.action to send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file goes out as a content URI with read permission; reading it back through the
        // content resolver shows the URI maps to the temporary file.
        val stream: Uri = send.getParcelableExtra(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals("tune", app.contentResolver.openInputStream(stream)!!.reader().readText())
    }

    @Test
    fun assetsReadAsTextOrStream() {
        assertEquals("first line\nsecond line\n", utils.readFileFromAssets("sample.txt"))
        assertEquals("first line\nsecond line\n", utils.getFileFromAssets("sample.txt").reader().readText())
        // A missing asset reads as empty text here, but getFileFromAssets throws IOException for
        // it.
        assertEquals("", utils.readFileFromAssets("missing.txt"))
        // The two bytes of the last character lie on both sides of the first 1024-byte read.
        assertEquals("a".repeat(1023) + "é", utils.readFileFromAssets("split.txt"))
        try {
            utils.getFileFromAssets("missing.txt")
            // AssertionError is not an IOException, so it escapes the catch and fails the test
            // when nothing is thrown.
            throw AssertionError("a missing asset must throw")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun saveFileToSystemStorageWritesUnderTheNameInTheAppFolder() {
        // Pointing the static DIR_ANDROID_DATA field at the temporary root puts the app folder at
        // data/<package> under it.
        ReflectionHelpers.setStaticField(Environment::class.java, "DIR_ANDROID_DATA", temp.root)
        val source = temp.newFile("source.bin")
        // A 3000-byte ramp that wraps at 256 makes a dropped, repeated or reordered chunk break
        // the byte comparison.
        source.writeBytes(ByteArray(3000) { it.toByte() })
        utils.saveFileToSystemStorage(source, "a.bin")
        utils.saveFileToSystemStorage(utils.convertFileToInputStream(source), "b.bin")
        val folder = File(temp.root, "data/com.priberio.dancewallpaper")
        assertEquals(listOf("a.bin", "b.bin"), folder.list()!!.sorted())
        assertTrue(source.readBytes().contentEquals(File(folder, "a.bin").readBytes()))
        assertTrue(source.readBytes().contentEquals(File(folder, "b.bin").readBytes()))
    }

    @Test
    fun preferencesSaveReadDefaultAndClear() {
        utils.savePref("name", "value")
        // The third argument's effect is not checked; a missing key defaults to an empty string,
        // and clearPref must remove both keys.
        utils.savePref("other", "more", true)
        assertEquals("value", utils.getValuePref("name"))
        assertEquals("more", utils.getValuePref("other", "default"))
        assertEquals("", utils.getValuePref("missing"))
        assertEquals("default", utils.getValuePref("missing", "default"))
        utils.clearPref()
        assertEquals("", utils.getValuePref("name"))
        assertEquals("", utils.getValuePref("other"))
    }

    @Test
    fun formatTimeAsClockOrElapsed() {
        val zone = TimeZone.getDefault()
        // The zone is fixed so the clock-style result does not depend on the machine, and restored
        // in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        try {
            // 3,725,000 ms is 1 h 2 min 5 s: read as a time of day, 01:02 UTC plus two hours gives
            // 03:02; true gives elapsed 01:02:05; false drops the hour, 02:05.
            assertEquals("03:02", utils.formatTime(3_725_000L))
            assertEquals("01:02:05", utils.formatTime(3_725_000L, true))
            assertEquals("02:05", utils.formatTime(3_725_000L, false))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun formatSizeTakesTheLargestFittingUnit() {
        // Zero shows as 0 KB, not 0 B; 1,572,864 is 1.5 × 1,048,576, so units step by 1024; 2 shl
        // 40 is 2 × 1024⁴, shown as 2 TB without decimals.
        assertEquals("0 KB", utils.formatSize(0))
        assertEquals("500 B", utils.formatSize(500))
        assertEquals("1.5 MB", utils.formatSize(1_572_864))
        assertEquals("2 TB", utils.formatSize(2L shl 40))
    }

    @Test
    fun servicesStartAndStopOnlyWhenRunning() {
        utils.startService(TestService::class.java)
        // The shadow ActivityManager lists only services given to setServices, so the started
        // service is not running and stopService must skip the stop call.
        assertEquals(TestService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertFalse(utils.isServiceRunning(TestService::class.java))
        utils.stopService(TestService::class.java)
        assertNull(shadowOf(app).nextStoppedService)

        val running = ActivityManager.RunningServiceInfo()
        running.service = ComponentName(app, TestService::class.java)
        // Once this component is listed as running, the same stop call goes through.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        assertTrue(utils.isServiceRunning(TestService::class.java))
        utils.stopService(TestService::class.java)
        assertEquals(TestService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun usageAccessOnlyWhenAllowed() {
        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // Only the usage-stats op mode for this app's uid and package changes: MODE_IGNORED must
        // read as denied and MODE_ALLOWED as granted.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        assertFalse(utils.isUsageAccessPermission())
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        assertTrue(utils.isUsageAccessPermission())
    }
}
