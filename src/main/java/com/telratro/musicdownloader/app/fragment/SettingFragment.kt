/*
 * A settings screen that shows stored preferences and saves each change back through SpUtils as
 * soon as the user makes it. onViewCreated calls initView, which finds the views, attaches click
 * handlers, and calls the deal* methods that set each switch and listen for changes. Every click
 * handler first checks BtnUtils.isClickAllowed, so a rejected tap does nothing. Four switches
 * store an integer with three states and are shown on before the user first sets them, while the
 * finished-download notification switch stores a boolean. The cache size is measured once during
 * setup and again after the cache is cleared.
 */
package com.telratro.musicdownloader.app.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.PrivacyActivity
import com.telratro.musicdownloader.util.ActivityUtils
import com.telratro.musicdownloader.util.AppInfoUtils
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.CleanDataUtils
import com.telratro.musicdownloader.util.ExtensionUtils
import com.telratro.musicdownloader.util.SpUtils
import com.telratro.musicdownloader.util.SwitchUtils
import com.kyleduo.switchbutton.SwitchButton

class SettingFragment : Fragment(){


    /**
     * Both labels stay null until initView runs; the dialog callbacks update them with safe calls.
     */
    private var tvDownloadPath: TextView? = null
    private var tvPlayQuality: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.setting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Must run only after the view exists, because every lookup goes through view or requireView,
     * and requireView throws when there is no view.
     */
    private fun initView() {
        tvDownloadPath = view?.findViewById(R.id.tv_download_path)
        tvPlayQuality = view?.findViewById(R.id.tv_play_quality)

        // The same stored index is also the initial selection in showSoundQualityDialog, so the
        // label and the dialog show the same choice.
        tvPlayQuality?.text =
            ExtensionUtils.getPlayAudioName(requireContext(), SpUtils.getInstance().getIntPlayKeyValue())


        requireView().findViewById<LinearLayout>(R.id.ll_sound_quality).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                showSoundQualityDialog()
            }
        }

        tvDownloadPath?.text = SwitchUtils.getDownloadPath()
        // The folder picker is attached only when isSdk29 returns false; otherwise the row shows
        // the path but does nothing when tapped.
        if (!AppInfoUtils.isSdk29()) {
            requireView().findViewById<LinearLayout>(R.id.ll_download_path).setOnClickListener {
                if (BtnUtils.isClickAllowed()) {
                    showFolderDialog()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_rate_us).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                AppInfoUtils.jumpToMarket(requireActivity())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                AppInfoUtils.shareApp(
                    requireActivity(),
                    activity?.packageName
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                ActivityUtils.startIntent(
                    requireActivity(),
                    PrivacyActivity::class.java
                )
            }
        }

        dealNetworkPlayStatus()
        dealNetworkDownloadStatus()
        dealNotiFinishDownloadStatus()
        dealNotiShowStatus()
        dealDeleteTipStatus()

        // A space is placed before the version name so it sits apart from the label before it.
        requireView().findViewById<TextView>(R.id.tv_version).text = " " + AppInfoUtils.getVersionName(requireActivity())


        // Any exception while measuring the cache, including the one from context!! when the
        // fragment has no context, is ignored and the text keeps its layout default.
        try {
            val cacheSize = CleanDataUtils.getTotalCacheSize(context!!)
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
        } catch (e: Exception){}


        requireView().findViewById<LinearLayout>(R.id.ll_clean_cache).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                showCleanCacheDialog()
            }
        }

    }


    /**
     * On first run the stored value is 0, so the switch is shown on and 2 is saved; on later runs
     * 2 reads as on and 1 reads as off through btnCheck.
     */
    private fun dealDeleteTipStatus() {
        val value = SpUtils.getInstance().getIntKeyValue("status_delete_tip")
        if (value == 0) {
            requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).isChecked = true
            SpUtils.getInstance().putIntKeyValue("status_delete_tip", 2)
        } else {
            requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).isChecked = btnCheck(value)
        }
        // The listener is attached after isChecked is set, so setting the first state does not
        // trigger a write.
        requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).setOnCheckedChangeListener { buttonView, isChecked ->
            SpUtils.getInstance().putIntKeyValue("status_delete_tip", getCheckValue(isChecked))
        }
    }

    private fun showSoundQualityDialog() {
        MaterialDialog(requireContext()).show {
            title(R.string.sound_quality_type)
            // The chosen index is saved as is and becomes the next initial selection, so it must
            // stay a valid position in R.array.play_quality.
            listItemsSingleChoice(
                R.array.play_quality,
                initialSelection = SpUtils.getInstance().getIntPlayKeyValue()
            ) { _, index, text ->
                tvPlayQuality?.text = text
                SpUtils.getInstance().putIntPlayKeyValue(index)
            }
            positiveButton {
                dismiss()
            }
        }
    }

    /**
     * Clearing happens only from the positive button; the negative button just closes the dialog.
     */
    private fun showCleanCacheDialog() {
        MaterialDialog(requireContext()).show {
            title(text = getString(R.string.set_clear_cache_title))
            message(text = getString(R.string.set_clear_cache_tip))
            positiveButton {
                doCleanCache()
                dismiss()
            }
            negativeButton {
                dismiss()
            }
        }
    }

    /**
     * Clears the cache, then measures it again so the label shows what is left rather than
     * assuming zero.
     */
    fun doCleanCache() {

        try {
            CleanDataUtils.clearAllCache(context)
            val cacheSize = CleanDataUtils.getTotalCacheSize(context)
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
        } catch (e: Exception){
            // If clearing or measuring throws, the label shows a fixed zero size even though some
            // files may remain.
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = "0.00KB"
        }

    }


    private fun showFolderDialog() {
        MaterialDialog(requireActivity()).show {
            // Entries whose names start with a dot are hidden from the chooser; users may create
            // new folders.
            folderChooser(
                    filter = { file -> !file.name.startsWith(".", true) },
                    allowFolderCreation = true,
                    folderCreationLabel = R.string.setting_create_folder
            ) { _, folder ->
                if (!TextUtils.isEmpty(folder.absolutePath)) {
                    // The path is saved under "download_path", and the label is updated right away
                    // without reading it back through SwitchUtils.
                    SpUtils.getInstance().putStringKeyValue("download_path", folder.absolutePath)
                    tvDownloadPath?.text = folder.absolutePath
                }
            }
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.ok)
        }
    }


    /**
     * Uses the same three-state scheme as dealDeleteTipStatus, with its own key and switch.
     */
    private fun dealNotiShowStatus() {
        val value = SpUtils.getInstance().getIntKeyValue("status_noti_show")
        if (value == 0) {
            requireView().findViewById<SwitchButton>(R.id.sb_noti_show).isChecked = true
            SpUtils.getInstance().putIntKeyValue("status_noti_show", 2)
        } else {
            requireView().findViewById<SwitchButton>(R.id.sb_noti_show).isChecked = btnCheck(value)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_noti_show).setOnCheckedChangeListener { buttonView, isChecked ->
            SpUtils.getInstance().putIntKeyValue("status_noti_show", getCheckValue(isChecked))
        }
    }

    /**
     * Unlike the other switches, this one has no first-run default here, so a missing key shows
     * whatever getBooleanKeyValue returns.
     */
    private fun dealNotiFinishDownloadStatus() {
        val value = SpUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti")

        requireView().findViewById<SwitchButton>(R.id.sb_noti_clean).isChecked = value

        requireView().findViewById<SwitchButton>(R.id.sb_noti_clean).setOnCheckedChangeListener { buttonView, isChecked ->
            SpUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", isChecked)
        }
    }

    /**
     * Same three-state pattern, with an unset value shown as on and saved as 2.
     */
    private fun dealNetworkPlayStatus() {
        val value = SpUtils.getInstance().getIntKeyValue("status_network_play")
        if (value == 0) {
            requireView().findViewById<SwitchButton>(R.id.sb_net_play).isChecked = true
            SpUtils.getInstance().putIntKeyValue("status_network_play", 2)
        } else {
            requireView().findViewById<SwitchButton>(R.id.sb_net_play).isChecked = btnCheck(value)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_net_play).setOnCheckedChangeListener { buttonView, isChecked ->
            SpUtils.getInstance().putIntKeyValue("status_network_play", getCheckValue(isChecked))
        }
    }

    /**
     * Same three-state pattern for the download-over-network switch.
     */
    private fun dealNetworkDownloadStatus() {
        val value = SpUtils.getInstance().getIntKeyValue("status_network_download")
        if (value == 0) {
            requireView().findViewById<SwitchButton>(R.id.sb_net_download).isChecked = true
            SpUtils.getInstance().putIntKeyValue("status_network_download", 2)
        } else {
            requireView().findViewById<SwitchButton>(R.id.sb_net_download).isChecked = btnCheck(value)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_net_download).setOnCheckedChangeListener { buttonView, isChecked ->
            SpUtils.getInstance().putIntKeyValue(
                "status_network_download",
                getCheckValue(isChecked)
            )
        }
    }

    // Stored switch states: 0 = not yet set, 1 = off, 2 = on
    private fun btnCheck(value : Int) : Boolean{
        // Any value other than 2 shows off, including 0 and unknown numbers; callers handle 0
        // before calling this.
        return when(value){
            1 -> false
            2 -> true
            else -> false
        }
    }

    /**
     * The reverse of btnCheck: on gives 2 and off gives 1, so after any toggle the stored value is
     * never 0 again.
     */
    private fun getCheckValue(isChecked: Boolean): Int {
        return if(isChecked) 2 else 1
    }

}
