/*
 * Builds and shows a bottom-anchored menu dialog with a title and play, CC and download rows. The
 * Builder collects the title, the cancel flags, the CC-hide flag and one click listener per row.
 * show() is the only public way to get a dialog, because create() is private. create() inflates
 * the layout, wires the listeners, sets the title and applies the cancel flags. show() then
 * displays the dialog and only afterwards puts the inflated view into its window, sized full
 * width, wrapping its content height and anchored to the bottom.
 */
package com.telratro.musicdownloader.app.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.telratro.musicdownloader.R

class CommonMenuDialog(context: Context) : AlertDialog(context) {

    /**
     * Every setter returns the same Builder so calls can be chained. By default the dialog is not
     * cancelable, does not close on an outside touch, and shows the CC row.
     */
    class Builder(private val context: Context) {
        private var cancelable: Boolean = false
        private var canceledOnTouchOutside: Boolean = false
        private var titleStr: String? = null
        private var inflater: LayoutInflater?
        private var rootView: View? = null
        private var ccListener: View.OnClickListener? = null
        private var playListener: View.OnClickListener? = null
        private var downloadListener: View.OnClickListener? = null
        /**
         * When true, create() sets the CC row to GONE; otherwise it forces the row to VISIBLE.
         */
        private var mHideCC: Boolean = false


        init {
            inflater = LayoutInflater.from(context)
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun setCCListener(ccListener: View.OnClickListener?): Builder {
            this.ccListener = ccListener
            return this
        }

        fun hideCC(hideCC: Boolean) :Builder{
            this.mHideCC = hideCC
            return this
        }

        fun setPlayListener(playListener: View.OnClickListener?): Builder {
            this.playListener = playListener
            return this
        }

        fun setDownloadListener(downloadListener: View.OnClickListener?): Builder {
            this.downloadListener = downloadListener
            return this
        }

        fun setTitle(title: String?): Builder {
            this.titleStr = title
            return this
        }

        private fun create(): CommonMenuDialog {
            val dialog = CommonMenuDialog(context)
            // The view is inflated without a parent and kept in rootView rather than set on the
            // dialog here, because show() attaches it to the window after the dialog is shown.
            rootView = inflater?.inflate(R.layout.folder_menu_dialog, null)
            val title = rootView?.findViewById<TextView>(R.id.tv_title)
            val playLayout = rootView?.findViewById<LinearLayout>(R.id.ll_item_play)
            val ccLayout = rootView?.findViewById<LinearLayout>(R.id.ll_item_cc)
            val downloadLayout = rootView?.findViewById<LinearLayout>(R.id.ll_item_download)
            ccLayout?.setOnClickListener(ccListener)
            playLayout?.setOnClickListener(playListener)
            downloadLayout?.setOnClickListener(downloadListener)
            if (mHideCC) ccLayout?.visibility = View.GONE
            else ccLayout?.visibility = View.VISIBLE
            // A null or empty title is written as a blank string, so any text placed in the layout
            // never shows.
            if (!TextUtils.isEmpty(titleStr)) {
                title?.text = titleStr
            } else {
                title?.text = ""
            }
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return dialog
        }

        fun show(): CommonMenuDialog {
            val dialog = create()
            // The window attributes and content are changed only after show(), and window!!
            // assumes the shown dialog has a window.
            dialog.show()
            val window = dialog.window
            val lp = window!!.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
            // Calling show() again runs create() again, so a fresh view is inflated and replaces
            // rootView each time.
            window.setContentView(rootView)
            window.setBackgroundDrawable(context.resources.getDrawable(R.drawable.transparent))
            return dialog
        }
    }
}
