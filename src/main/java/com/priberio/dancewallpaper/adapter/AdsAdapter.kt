/*
 * Shows a list of Ads, inflating each row from item_ads with an icon and a name. Binding stores
 * the row's Ads object in the row view's tag. Tapping a row sends that object to the registered
 * callback under KEY_CLICK_ADS, and nothing happens when no callback is set. updateList swaps in a
 * new list and redraws every row.
 */
package com.priberio.dancewallpaper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.audiobook.view.base.BaseAdapter
import com.priberio.audiobook.view.base.BaseViewHolder
import com.priberio.dancewallpaper.R
import com.priberio.dancewallpaper.model.Ads

class AdsAdapter(
    var mList: List<Ads>,
    var context: Context
) :BaseAdapter() {
    companion object {
        var KEY_CLICK_ADS = "KEY_CLICK_ADS"
    }

    inner class MyViewHolder(rootView: View) :
        BaseViewHolder(rootView),View.OnClickListener {

        lateinit var ivAvatar: ImageView
        lateinit var tvName: TextView

        override fun initView() {
            rootView.setOnClickListener(this)
            ivAvatar = findViewById(R.id.iv_avatar)
            tvName = findViewById(R.id.tv_name)
        }


        override fun onClick(v: View) {
            // The tag holds the Ads from the latest bind, so the callback gets the item the row is
            // showing now rather than a position.
            mCallback?.let { it.callBack(KEY_CLICK_ADS, rootView.tag) }
        }

    }

    override fun viewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(context).inflate(R.layout.item_ads, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val ads: Ads = mList[position]

        var holder = viewHolder as MyViewHolder
        holder.tvName.text = ads.name
        holder.ivAvatar.setImageResource(ads.icon)
        // Read back by MyViewHolder.onClick; when a recycled holder is bound again, this tag is
        // replaced.
        holder.itemView.tag = ads
    }

    fun updateList(adsList: List<Ads>) {
        // notifyDataSetChanged rebinds every row, because the old and new lists are not compared.
        mList = adsList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mList.size
    }
}
