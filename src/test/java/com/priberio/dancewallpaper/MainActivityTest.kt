/*
 * Launches MainActivity under Robolectric and checks from outside that App registers itself, that
 * the list shows one row per ad in order, that a row click starts a VIEW intent for that ad's
 * link, and that replacing the adapter's list redraws the rows.
 */
package com.priberio.dancewallpaper

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.dancewallpaper.adapter.AdsAdapter
import com.priberio.dancewallpaper.model.Ads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each test gets a fresh activity that is already created, started and resumed; the
     * RecyclerView is the only child of the content frame.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val rvAds = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as RecyclerView

    /** Each shown row as its name and the drawable id of its icon. */
    private fun rows(): List<Pair<String, Int>> {
        // Layout runs on the main looper, so it must happen before rows are counted; the tests
        // call rows() first just for this effect.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rvAds.childCount).map {
            val row = rvAds.getChildAt(it)
            val icon = row.findViewById<ImageView>(R.id.iv_avatar)!!.drawable
            // createdFromResId gives the resource the drawable came from, so icons are compared by
            // resource id.
            row.findViewById<TextView>(R.id.tv_name)!!.text.toString() to shadowOf(icon).createdFromResId
        }
    }

    @Test
    fun androidCreatesTheApp() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance())
    }

    @Test
    fun launcherShowsOneRowPerAd() {
        assertEquals(
            listOf(
                "Sample Notes" to R.drawable.ic_ads_notes,
                "Sample Weather" to R.drawable.ic_ads_weather,
                "Sample Puzzle" to R.drawable.ic_ads_puzzle
            ), rows()
        )
    }

    @Test
    fun tapOpensThatRowsLink() {
        rows()
        // Child 1 is the second ad, so that ad's link must be the one started.
        rvAds.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.weather", intent.dataString)
    }

    @Test
    fun updateListShowsTheNewRows() {
        rows()
        (rvAds.adapter as AdsAdapter).updateList(listOf(Ads(R.drawable.ic_ads_puzzle, "Other", "market://details?id=com.example.other")))
        assertEquals(listOf("Other" to R.drawable.ic_ads_puzzle), rows())
    }
}
