/*
 * Stores the running Application in a static field during onCreate; getInstance returns null
 * before then.
 */
package com.priberio.dancewallpaper

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: App? = null

        fun getInstance(): App? {
            return instance
        }
    }
}
