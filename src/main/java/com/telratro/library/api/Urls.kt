/*
 * Holds compile-time constant endpoint strings for several remote music services, grouped by
 * service, so request code can refer to each address by name instead of repeating the literal.
 */
package com.telratro.library.api

class Urls{
    companion object {
        const val URL_BASE:String="https://api.jamendo.com"

        /*lastfm*/
        const val URL_LF_BASE:String="http://ws.audioscrobbler.com/2.0/"
        /**
         * The search method, the track query and the response format are already set in the query
         * string, so this constant serves only one fixed search.
         */
        const val URL_LF_SEARCH_TRACK:String = "http://ws.audioscrobbler.com/2.0/?method=track.search&track=山丘&api_key=YOUR_LASTFM_API_KEY&format=json"

        /*soundcloud*/
        const val URL_SC_BASE:String="https://api.soundcloud.com"
        const val URL_SC_SEARCH:String="https://api.soundcloud.com/tracks"

        /*song api*/
        const val URL_XM_BASE:String="http://api.xiami.com"
        /**
         * This value is built from URL_XM_BASE, which a const val allows because both operands are
         * compile-time constants, so changing the base also changes it.
         */
        const val URL_XM_SEARCH:String=URL_XM_BASE+"/web"

        /*popular*/
        const val URL_POP_SEARCH:String=""
        const val URL_POP_TRACK:String="https://api.jamendo.com/v3.0/tracks"
        const val URL_POP_TRACK_FILE:String="https://api.jamendo.com/v3.0/tracks/file"
        const val URL_POP_LISTENER:String=""
        const val URL_POP_DOWNLOAD:String=""

        /*tx api*/
        const val URL_TX_BASE:String="https://c.y.qq.com"
        const val URL_TX_SEARCH:String="https://c.y.qq.com/soso/fcgi-bin/search_for_qq_cp"

        /*rilds api*/
        const val URL_RILDS_BASE:String="https://rilds.com"
        const val URL_RILDS_SEARCH:String="https://rilds.com/api/search"

        /*mp3 api*/
        const val URL_MP3_SEARCH:String="https://api.vk.com/method/audio.search"

        /*quit dialog*/
        const val URL_QUIT_DIALOG:String="http://203.0.113.10/judge/newjsmusic/"

        /*maba*/
        const val URL_MABA:String= "http://203.0.113.10/maba/demo/"
    }
}
