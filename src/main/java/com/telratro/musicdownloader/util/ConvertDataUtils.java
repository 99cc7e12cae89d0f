/*
 * Turns server music records into SongInfo objects for the player library. The Jd path copies only
 * fields that are non-empty, so empty ones keep whatever SongInfo defaults to. The Mp3 path drops
 * entries without a URL, decodes escaped title and artist text, and derives a download URL. Both
 * paths convert durations from seconds to milliseconds.
 */
package com.telratro.musicdownloader.util;

import android.text.TextUtils;

import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.bean.model.JdModel;
import com.telratro.musicdownloader.bean.model.Mp3Model;

import java.util.ArrayList;
import java.util.List;

public class ConvertDataUtils {

    /**
     * Jd音乐数据转换
     */
    public static List<SongInfo> convertJdMusicData(List<JdModel> jdMusicList) {
        List<SongInfo> arrayList = new ArrayList<>(jdMusicList.size());
        for (JdModel musicInfo : jdMusicList) {
            SongInfo songInfo = new SongInfo();
            String songId = musicInfo.getId();
            if (!TextUtils.isEmpty(songId)) {
                songInfo.setSongId(songId);
            }
            String songName = musicInfo.getName();
            if (!TextUtils.isEmpty(songName)) {
                songInfo.setSongName(songName);
            }
            String songCover = musicInfo.getImage();
            if (dataIsNotEmpty(songCover)) {
                songInfo.setSongCover(songCover);
            }
            // Seconds to milliseconds; multiplying by 1000L does the arithmetic in long. Example:
            // 215 becomes 215000.
            long songDuration = musicInfo.getDuration() * 1000L;
            songInfo.setDuration(songDuration);
            String albumId = musicInfo.getAlbum_id();
            if (dataIsNotEmpty(albumId)) {
                songInfo.setAlbumId(albumId);
            }
            String albumCover = musicInfo.getAlbum_image();
            if (dataIsNotEmpty(albumCover)) {
                songInfo.setAlbumCover(albumCover);
            }
            String albumName = musicInfo.getAlbum_name();
            if (dataIsNotEmpty(albumName)) {
                songInfo.setAlbumName(albumName);
            }
            String artist = musicInfo.getArtist_name();
            if (dataIsNotEmpty(artist)) {
                // The same artist value fills both the album artist and the artist.
                songInfo.setAlbumArtist(artist);
                songInfo.setArtist(artist);
            }
            String artistId = musicInfo.getArtist_id();
            if (dataIsNotEmpty(artistId)) {
                songInfo.setArtistId(artistId);
            }
            String songUrl = musicInfo.getAudio();
            if (dataIsNotEmpty(songUrl)) {
                songInfo.setSongUrl(songUrl);
            }
            String downloadUrl = musicInfo.getAudiodownload();
            if (dataIsNotEmpty(downloadUrl)) {
                songInfo.setDownloadUrl(downloadUrl);
            }
            String publishTime = musicInfo.getReleasedate();
            if (dataIsNotEmpty(publishTime)) {
                songInfo.setPublishTime(publishTime);
            }
            String country = musicInfo.getShareurl();
            if (dataIsNotEmpty(country)) {
                songInfo.setCountry(country);
            }
            String describe = musicInfo.getLicense_ccurl();
            if (dataIsNotEmpty(describe)) {
                songInfo.setDescription(describe);
            }
            arrayList.add(songInfo);
        }
        return arrayList;
    }

    /**
     * Mp3数据转换
     */
    public static List<SongInfo> convertMp3MusicData(List<Mp3Model> mp3MusicList) {
        if (mp3MusicList == null || mp3MusicList.size() < 1) {
            return null;
        }
        List<SongInfo> arrayList = new ArrayList<>(mp3MusicList.size());
        for (Mp3Model musicInfo : mp3MusicList) {
            if (TextUtils.isEmpty(musicInfo.getUrl())) {  // 地址为空则跳过
                continue;
            }
            SongInfo songInfo = new SongInfo();
            long songId = musicInfo.getId();
            // The numeric id is turned into a string by concatenation, for example 42 becomes
            // "42".
            songInfo.setSongId(songId + "");

            // A null decode result is replaced with an empty string, so the name and artist are
            // never null.
            String songName = UnicodeUtils.decode(musicInfo.getTitle());
            if (songName == null) {
                songName = "";
            }
            songInfo.setSongName(songName);

            String artist = UnicodeUtils.decode(musicInfo.getArtist());
            if (artist == null) {
                artist = "";
            }
            songInfo.setArtist(artist);

            songInfo.setAlbumArtist(artist);

            long songDuration = musicInfo.getDuration() * 1000L;
            songInfo.setDuration(songDuration);

            String songUrl = musicInfo.getUrl();
            songInfo.setSongUrl(songUrl);

            // The play URL is kept as it is, and a separate download URL is derived from it
            // through UrlFormatUtils.
            String downloadUrl = UrlFormatUtils.convertUrl(musicInfo.getUrl());
            songInfo.setDownloadUrl(downloadUrl);

            arrayList.add(songInfo);
        }
        return arrayList;
    }

    public static boolean dataIsNotEmpty(String info) {
        return !TextUtils.isEmpty(info);
    }

}
