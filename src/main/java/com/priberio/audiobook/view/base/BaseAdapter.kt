/*
 * Forwards RecyclerView's create, bind and count calls to the abstract hooks viewHolder,
 * onBindView and getCount, so subclasses implement only those. One optional OnActionCallback is
 * kept in mCallback for subclasses to report item actions; it stays null until setmCallback is
 * called.
 */
package com.priberio.audiobook.view.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priberio.audiobook.view.event.OnActionCallback

abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected var mCallback: OnActionCallback? = null

    fun setmCallback(mCallback: OnActionCallback?) {
        this.mCallback = mCallback
    }

    protected abstract fun getCount(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindView(holder, position)
    }

    /**
     * Receives the holder built by viewHolder, so a subclass can cast it to its own holder type.
     */
    protected abstract fun onBindView(viewHolder: RecyclerView.ViewHolder?, position: Int)

    protected abstract fun viewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int {
        return getCount()
    }
}
