/*
 * Binds SongInfo items into item_result_list rows for search results, showing songCover, song
 * name, album artist and duration. Views are looked up with findViewById on the row each time
 * convert runs, rather than through the holder's getView.
 */
package com.telratro.musicdownloader.app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telratro.library.provider.SongInfo
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.base.GlideApp
import com.telratro.musicdownloader.util.TimeUtils

/**
 * 搜索适配器
 */

class SearchResultAdapter(list: MutableList<SongInfo>?) : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.item_result_list, list) {

    override fun convert(helper: BaseViewHolder, item: SongInfo) {
        item.apply {
            GlideApp.with(context).load(songCover)
                    .placeholder(R.drawable.default_art)
                    .into(helper.itemView.findViewById<ImageView>(R.id.iv_result_icon))
            helper.itemView.findViewById<TextView>(R.id.tv_result_title).text = songName

            helper.itemView.findViewById<TextView>(R.id.tv_result_artist).text = albumArtist
            // A duration of zero or below hides the field. The VISIBLE assignment is needed
            // because a recycled row may arrive with the view already gone.
            if (duration > 0) {
                val timeView = helper.itemView.findViewById<TextView>(R.id.tv_result_duration)
                timeView.text = TimeUtils.convertTimes(duration / 1000)
                timeView.visibility = View.VISIBLE
            } else {
                helper.itemView.findViewById<TextView>(R.id.tv_result_duration).visibility = View.GONE
            }
        }
    }
}
