/*
 * Binds SongInfo items into item_result_list rows, showing songCover, song name and artist. It
 * writes the item's time field straight into the duration view.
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

/**
 * 下载搜索适配器
 */

class SildiResultAdapter(list: MutableList<SongInfo>?) : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.item_result_list, list) {

    override fun convert(helper: BaseViewHolder, item: SongInfo) {
        item.apply {
            GlideApp.with(context).load(songCover)
                    .placeholder(R.drawable.default_art)
                    .into(helper.itemView.findViewById<ImageView>(R.id.iv_result_icon))
            helper.itemView.findViewById<TextView>(R.id.tv_result_title).text = songName

            // A blank artist hides the artist line. The else branch makes it visible again, so
            // recycled rows that were hidden show the new name.
            if (artist.isBlank()) {
                helper.itemView.findViewById<TextView>(R.id.tv_result_artist).visibility = View.GONE
            } else {
                helper.itemView.findViewById<TextView>(R.id.tv_result_artist).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_result_artist).text = artist
            }
            // The preformatted time string is shown as it is, with no duration check. This adapter
            // never changes the view's visibility, so the view keeps the layout's setting.
            helper.itemView.findViewById<TextView>(R.id.tv_result_duration).text = time
        }
    }
}
