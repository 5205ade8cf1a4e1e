/*
 * Collects app-wide helpers behind one shared instance held in the companion object. It covers
 * view animations, toasts and logging, intents for store pages, sharing and mail, copying assets
 * and files, one private preferences file, time and size formatting, and service and usage-access
 * checks. Most methods take their Context from App.getInstance(), not from a parameter, so the
 * application object must exist before they run. Many of them reach it through ?. and then do
 * nothing or return null when it is absent. savePref, getValuePref and clearPref all use the file
 * named by FILE_SETTING, so values written by one are read back or removed by the others.
 */
package com.priberio.dancewallpaper.ultil

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.FileProvider

import com.priberio.audiobook.view.event.OnActionCallback
import com.priberio.audiobook.view.event.OnCommonCallback
import com.priberio.dancewallpaper.App

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.text.Charsets

/**
 * Holds no per-call state because every private val is a constant, so callers share the
 * companion's instance.
 */
class CommonUtils {
    private val FILE_SETTING = "setting.pref"
    private val PUBLISH_NAME = "Example Apps"
    private val EMAIL = "feedback@mail.example"
    private val SUBJECT = "FeedBack"
    private val TAG = CommonUtils::class.java.name
    /**
     * These are binary multiples: KB is 1,024, MB is 1,048,576, GB is 1,073,741,824 and TB is
     * 1,099,511,627,776. They are Long because TB exceeds Int.MAX_VALUE.
     */
    private val KB = 1024L
    private val MB = KB * 1024L
    private val GB = MB * 1024L
    private val TB = GB * 1024L

    /**
     * Load animation
     */
    fun loadAnim(view: View, anim_file: Int) {
        ///load animation
        val animation = AnimationUtils.loadAnimation(App.getInstance(), anim_file)
        view.startAnimation(animation)
    }

    /**
     * Load animation
     */
    fun loadAnim(view: View, anim_file: Int, callback: OnActionCallback) {
        ///load animation
        val animation = AnimationUtils.loadAnimation(App.getInstance(), anim_file)
        // Only onAnimationEnd is overridden, so the callback is told just once, with KEY_END_ANIM,
        // when the animation ends.
        animation.setAnimationListener(object : OnCommonCallback() {
            override fun onAnimationEnd(animation: Animation) {
                callback.callBack(KEY_END_ANIM)
            }
        })
        view.startAnimation(animation)
    }

    /**
     * Alert
     * @param text
     */
    fun toast(text: String) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Log
     * @param text
     */
    fun log(text: String) {
        Log.d(TAG, text)
    }

    /**
     * Open link application in market
     * @param context
     * @param url
     */
    fun openLinkApp(context: Context, url: String) {
        // Any failure, such as no app for the URL's scheme, is caught and ignored, so the call
        // then does nothing.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: Exception) {

        }

    }

    /**
     * Open share window
     * @param context
     */
    fun shareApp(context: Context) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // The trim drops leading and trailing spaces and control characters, meaning every char at
        // or below ' '.
        val linkApp = "https://play.google.com/store/apps/details?id=" + context.packageName.trim { it <= ' ' }

        // Set some metadata
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT)
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkApp)

        context.startActivity(Intent.createChooser(sendIntent, "Share to"))
    }

    /**
     * Support
     * @param context
     */
    fun support(context: Context) {
        // call only email app
        val emailIntent = Intent(Intent.ACTION_VIEW)
        // The body parameter is empty and EMAIL goes in the to parameter; ACTION_VIEW on a mailto
        // URI limits the chooser to apps that handle mail links.
        val data = Uri.parse("mailto:?SUBJECT=" + SUBJECT + "&body=" + "" + "&to=" + EMAIL)
        emailIntent.data = data
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }

    /**
     * Rate app
     * @param context
     */
    fun rateApp(context: Context) {
        // The market scheme opens the store app; when no activity handles it,
        // ActivityNotFoundException falls through to the web page, and a failure there is not
        // caught.
        try {
            val rateIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.packageName)
            )
            context.startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            val rateIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            )
            context.startActivity(rateIntent)
        }
    }

    /**
     * More Apps
     * @param context
     */
    fun moreApp(context: Context) {
        try {
            val moreAppIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:$PUBLISH_NAME")
            )
            context.startActivity(moreAppIntent)
        } catch (e: ActivityNotFoundException) {
            val moreAppIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/developer?id=$PUBLISH_NAME")
            )
            context.startActivity(moreAppIntent)
        }
    }

    /**
     * Read file in assets
     * @param fileName
     */
    fun readFileFromAssets(fileName: String): String {
        // Starts empty, so a failed open returns "" and a failure partway through returns the text
        // read up to that point.
        var result = ""
        try {
            // A null App instance or asset manager throws here; the catch below prints the stack
            // trace and the method returns "".
            val fIn = App.getInstance()?.assets?.open(fileName) ?: throw NullPointerException()
            // The reader decodes across reads, so a character split between two chunks stays whole.
            val reader = fIn.reader(Charsets.UTF_8)
            val aryBuff = CharArray(1024)
            var intRead = reader.read(aryBuff)
            // read gives -1 at the end of the stream, which stops the loop. A 2,500-char asset
            // arrives as chunks of 1,024, 1,024 and 452.
            while (intRead > 0) {
                result += String(aryBuff, 0, intRead)
                intRead = reader.read(aryBuff)
            }
            fIn.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Get file in assets
     * @param name
     */
    fun getFileFromAssets(name: String): InputStream {
        // Unlike readFileFromAssets, failures propagate to the caller, and the caller owns the
        // returned stream and must close it.
        return App.getInstance()?.assets?.open(name) ?: throw NullPointerException()
    }

    /**
     * Save file.
     * @param file
     * @param nameFile
     */
    fun saveFileToSystemStorage(file: File, nameFile: String) {
        val savePath = Environment.getDataDirectory().toString() + "/data/" + App.getInstance()?.packageName
        // The FileInputStream opened here is closed by saveFile.
        saveFile(FileInputStream(file), savePath, nameFile)
    }

    fun saveFileToSystemStorage(fin: InputStream, nameFile: String) {
        val savePath =
            Environment.getDataDirectory().toString() + "/data/" + App.getInstance()?.packageName
        saveFile(fin, savePath, nameFile)
    }

    /**
     * Creates the target directory if needed, then copies the stream in 1,024-byte chunks. The
     * finally closes both streams whether or not the copy succeeds.
     */
    private fun saveFile(fIn: InputStream, savePath: String, namefile: String) {
        val f = File(savePath)
        if (!f.exists()) {
            f.mkdirs()
        }
        // Opened without append, so an existing file with the same name is truncated and replaced.
        val output = FileOutputStream(File("$savePath/$namefile"))
        try {
            val aryBuff = ByteArray(1024)
            var intRead = fIn.read(aryBuff)
            while (intRead > 0) {
                output.write(aryBuff, 0, intRead)
                intRead = fIn.read(aryBuff)
            }
        } finally {
            fIn.close()
            output.close()
        }
    }

    /**
     * The caller must close the returned stream.
     */
    fun convertFileToInputStream(file: File): InputStream {
        return FileInputStream(file)
    }

    /**
     * Save value in preferences file
     * @param key
     * @param value
     */
    fun savePref(key: String, value: String) {
        // apply updates the in-memory values at once and writes to disk in the background; the
        // whole chain is skipped when the App instance is null.
        App.getInstance()?.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
            ?.edit()
            ?.putString(key, value)
            ?.apply()
    }

    /**
     * isOverride only chooses the mode flag passed to getSharedPreferences, since the key is
     * stored with putString either way. A null App instance throws NullPointerException instead of
     * doing nothing.
     */
    fun savePref(key: String, value: String, isOverride: Boolean) {
        App.getInstance()?.getSharedPreferences(
            FILE_SETTING, if (isOverride)
                Context.MODE_APPEND
            else
                Context.MODE_PRIVATE
        )?.edit()?.putString(key, value)?.apply()
                ?: throw NullPointerException()
    }

    /**
     * Get value from preferences file
     * @param key
     * @return
     */
    fun getValuePref(key: String): String? {
        // A missing key yields "", and null comes back only when the App instance is null.
        return App.getInstance()?.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
            ?.getString(key, "")
    }

    /**
     * Get value from preferences file
     * @param key
     * @param defaultValue
     * @return
     */
    fun getValuePref(key: String, defaultValue: String): String? {
        return App.getInstance()?.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
            ?.getString(key, defaultValue)
    }

    /**
     * Clear all
     */
    fun clearPref() {
        // Removes every key in FILE_SETTING and leaves other preference files as they are.
        App.getInstance()?.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE)
            ?.edit()
            ?.clear()
            ?.apply()
    }

    /**
     * Share file.
     * @param context
     * @param myFile
     */
    fun shareFile(context: Context, myFile: String) {
        // The authority, the package name plus ".fileprovider", must match a provider the app
        // declares, and getUriForFile throws IllegalArgumentException for a path outside that
        // provider's configured roots.
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // From Android 7 a file:// URI may not leave the app, so the file goes out as a content URI
        // of the app's FileProvider, readable by the app that receives it.
        share.putExtra(Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(myFile)))
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The wildcard type lets any app that accepts a stream be offered, whatever the file's
        // real format.
        share.type = "*/*"
        context.startActivity(Intent.createChooser(share, "Send to.."))
    }

    @SuppressLint("SimpleDateFormat")
    fun formatTime(duration: Long): CharSequence {
        // Uses the device's default time zone, so the value is read as epoch milliseconds on the
        // local clock; in a zone two hours ahead of UTC, 0 prints "02:00".
        val df: SimpleDateFormat = SimpleDateFormat("HH:mm")
        return df.format(Date(duration))
    }

    /**
     * Format time to format: HH:mm:ss, or mm:ss without hours
     * @param duration
     * @param isHour
     * @return
     */
    @SuppressLint("WrongConstant", "SimpleDateFormat")
    fun formatTime(duration: Long, isHour: Boolean): CharSequence {
        // In UTC, 3,725,000 ms gives "01:02:05", or "02:05" without hours. Times of 24 hours or
        // more wrap, so 90,000,000 ms (25 h) gives "01:00:00".
        var formatter =
            if (isHour) SimpleDateFormat("HH:mm:ss") else SimpleDateFormat("mm:ss")
        // UTC keeps the epoch-based Date equal to the duration itself, with no local offset added.
        formatter.timeZone =
                TimeZone.getTimeZone("UTC")

        return formatter.format(Date(duration))
    }

    fun formatSize(value: Long): String? {
        // Zero and negative sizes both report "0 KB".
        if (value <= 0) {
            return "0 KB"
        }
        try {
            val units =
                arrayOf("TB", "GB", "MB", "KB", "B")

            val sizes =
                longArrayOf(TB, GB, MB, KB, 1)
            require(value >= 1) { "Invalid file size: $value" }
            var result: String? = null
            var i = 0
            // Scans from the largest unit down, and the first unit the value reaches wins: 1,536
            // passes TB, GB and MB, matches KB and becomes "1.5 KB", while 500 falls to "500 B".
            while (i < sizes.size) {
                if (value >= sizes[i]) {
                    result = format(value, sizes[i], units[i])
                    break
                }
                i++
            }
            // Never null for a positive value, because the last divider, 1, matches anything of 1
            // or more.
            return result
        } catch (e: Exception) {
        }

        return "0 KB"
    }

    private fun format(value: Long, divider: Long, unit: String): String {
        val result =
            if (divider > 1) value.toDouble() / divider.toDouble() else value.toDouble()
        // The pattern keeps at most one decimal, with DecimalFormat's default half-even rounding
        // and the default locale's grouping: 2,500,000 bytes is 2.384… MB and prints "2.4 MB".
        return DecimalFormat("#,##0.#").format(result) + " " + unit
    }

    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        // Get a handle to the ActivityManager
        val manager = App.getInstance()?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Iterate through the currently running services and if we find a match
        // for the specified service then return true
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Matches on the fully qualified class name. From Android 8, getRunningServices
            // returns only the caller's own services, so other apps' services are not found.
            if (serviceClass.name == service.service.className) {
                return true
            }
        }

        return false
    }

    fun startService(serviceClass: Class<*>) {
        // From Android 8 a background app must start services with startForegroundService, and
        // such a service has to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundServices(serviceClass)
        } else {
            App.getInstance()?.startService(Intent(App.getInstance(), serviceClass))
        }
    }

    private fun startForegroundServices(serviceClass: Class<*>) {
        App.getInstance()
            ?.startForegroundService(Intent(App.getInstance(), serviceClass))
    }

    fun stopService(serviceClass: Class<*>?) {
        // A null class throws NullPointerException at the !!, and a service that is not found
        // running is left alone.
        if (isServiceRunning(serviceClass!!)) {
            App.getInstance()?.stopService(Intent(App.getInstance(), serviceClass))
        }
    }

    fun isUsageAccessPermission(): Boolean {
        // Before KitKat there is no usage access permission to check
        var granted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            granted = false
            try {
                val packageManager = App.getInstance()?.packageManager
                val applicationInfo = packageManager?.getApplicationInfo(App.getInstance()?.packageName, 0)
                val appOpsManager = App.getInstance()?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as
                // granted, so MODE_DEFAULT, when the user has made no choice, reads as false, as
                // does any exception caught below.
                val mode: Int =
                    appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo?.uid ?: throw NullPointerException(),
                        applicationInfo.packageName)
                granted = mode == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return granted
    }


    /**
     * Singleton
     */
    companion object {
        @JvmField
        var instance: CommonUtils = CommonUtils()
        /**
         * This is the value that loadAnim passes to its callback when an animation ends.
         */
        var KEY_END_ANIM = "KEY_END_ANIM"
    }
}
