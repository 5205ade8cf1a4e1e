/*
 * Base row holder that runs the subclass's initView during construction and then makes itself the
 * row's click listener, with an empty onClick for subclasses to override. The findViewById
 * overloads look up a child of rootView, optionally attach a click listener, and cast the result
 * to the caller's type without checking it.
 */
package com.priberio.audiobook.view.base

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

    fun <T> findViewById(id: Int): T {
        return findViewById<T>(id, null, null)
    }

    protected fun <T> findViewById(id: Int, event: View.OnClickListener?): T {
        return findViewById<T>(id, event, null)
    }

    fun <T> findViewById(id: Int, event: View.OnClickListener?, typeface: Typeface?): T {
        val o: Any? = rootView.findViewById(id)
        if (event != null) {
            (o as View).setOnClickListener(event)
        }
        return o as T
    }

    fun <T : View?> findViewById(id: Int, typeface: Typeface?): T {
        return findViewById(id, null, typeface)
    }

    protected abstract fun initView()

    override fun onClick(v: View) {

    }

    /**
     * initView runs inside the base constructor, before any subclass property initializers, so
     * fields it sets must have no initializers of their own or those would overwrite them.
     */
    init {
        initView()
        // Set after initView, so it replaces any click listener that initView put on the root
        // view.
        itemView.setOnClickListener(this)
    }
}
