/*
 * Shows three fixed ads as a vertical list filling the screen and opens an ad's link when the
 * adapter reports a click on it.
 */
package com.priberio.dancewallpaper

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberio.audiobook.view.event.OnActionCallback
import com.priberio.dancewallpaper.adapter.AdsAdapter
import com.priberio.dancewallpaper.model.Ads
import com.priberio.dancewallpaper.ultil.CommonUtils

/**
 * Launcher: the list of ads; a tap opens the ad's link.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = AdsAdapter(
            listOf(
                Ads(R.drawable.ic_ads_notes, "Sample Notes", "market://details?id=com.example.notes"),
                Ads(R.drawable.ic_ads_weather, "Sample Weather", "market://details?id=com.example.weather"),
                Ads(R.drawable.ic_ads_puzzle, "Sample Puzzle", "market://details?id=com.example.puzzle")
            ), this
        )
        // The adapter reports events as a key plus arguments; only the click-ads key is handled,
        // and its first argument is cast to the tapped Ads.
        adapter.setmCallback(object : OnActionCallback {
            override fun callBack(key: String, vararg obj: Any?) {
                if (key == AdsAdapter.KEY_CLICK_ADS) {
                    CommonUtils.instance.openLinkApp(this@MainActivity, (obj[0] as Ads).linkApp)
                }
            }
        })
        // The list is built in code and becomes the entire content view; without a layout manager
        // RecyclerView would lay out no rows.
        val rvAds = RecyclerView(this)
        rvAds.layoutManager = LinearLayoutManager(this)
        rvAds.adapter = adapter
        setContentView(rvAds)
    }
}
