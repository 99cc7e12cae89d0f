/*
 * Binds SongInfo items into item_result_list rows, loading songCover through Glide with a default
 * placeholder and filling in the title, artist and duration. It reads the artist field rather than
 * albumArtist, and it hides that line entirely when the value is blank.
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
 * 下载搜索适配器
 */

class Mp3ResultAdapter(list: MutableList<SongInfo>?) : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.item_result_list, list) {

    override fun convert(helper: BaseViewHolder, item: SongInfo) {
        item.apply {

            val cover = helper.getView<ImageView>(R.id.iv_result_icon)
            val title = helper.getView<TextView>(R.id.tv_result_title)
            val artistView = helper.getView<TextView>(R.id.tv_result_artist)
            val time = helper.getView<TextView>(R.id.tv_result_duration)

            // cover
            GlideApp.with(context).load(songCover)
                    .placeholder(R.drawable.default_art).into(cover)
            title.text = songName
            // isBlank treats empty and whitespace-only names alike, so a name of only spaces hides
            // the view instead of showing an empty line. The VISIBLE branch restores recycled rows
            // that were hidden before.
            if (artist.isBlank()) {
                artistView.visibility = View.GONE
            } else {
                artistView.visibility = View.VISIBLE
                artistView.text = artist
            }
            // Zero or negative durations hide the time view.
            if (duration > 0) {
                time.text = TimeUtils.convertTimes(duration / 1000)
                time.visibility = View.VISIBLE
            } else {
                time.visibility = View.GONE
            }
        }
    }
}
