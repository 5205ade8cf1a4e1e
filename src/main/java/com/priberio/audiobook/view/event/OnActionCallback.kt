package com.priberio.audiobook.view.event

/**
 * Receives item actions as a string key plus any number of arguments.
 */
interface OnActionCallback {
    fun callBack(key: String, vararg obj: Any?)
}
