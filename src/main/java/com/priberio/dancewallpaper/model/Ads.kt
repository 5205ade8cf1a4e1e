/*
 * Holds one ad entry: an icon resource id, a display name and a linkApp string.
 */
package com.priberio.dancewallpaper.model

class Ads(var icon: Int, var name: String, var linkApp: String)
