/*
 * Runs the app's network calls and local music lookups, and hands each result back through RxJava.
 * Each public get/request method wraps a blocking xUtils request in Observable.create, applies the
 * observable2Main transformer, subscribes the given consumers and returns the Disposable so the
 * caller can cancel. JSON endpoints go through doRequest, which sets timeouts, retries and cookies
 * with setParams, runs requestSync and parses with Gson. One method scrapes an HTML playlist with
 * Jsoup instead. The local side queries MediaStore for audio under the download path and decodes
 * album art in two passes, first reading the bounds and then decoding a scaled-down image.
 */
package com.telratro.library.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.R;
import com.telratro.musicdownloader.bean.BaseResponse;
import com.telratro.musicdownloader.bean.model.DialogModel;
import com.telratro.musicdownloader.bean.model.MabaTModel;
import com.telratro.musicdownloader.bean.response.FreeMp3ErrorResponse;
import com.telratro.musicdownloader.bean.response.FreeMp3Response;
import com.telratro.musicdownloader.bean.response.JdResponse;
import com.telratro.musicdownloader.util.FileUtils;
import com.telratro.musicdownloader.util.LogUtils;
import com.telratro.musicdownloader.util.NetWorkUtils;
import com.telratro.musicdownloader.util.ProgressUtils;
import com.telratro.musicdownloader.util.RxTransformerUtils;
import com.telratro.musicdownloader.util.SwitchUtils;
import com.telratro.musicdownloader.util.cons.AppCons;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * net request
 */
public class NetRequest {

    /**
     * Shared instance, created lazily by getInstance and reused by every caller.
     */
    private static NetRequest mHttpRequest;

    /**
     * Passed to setMaxRetryCount in setParams, so each request made through setParams gets this
     * many retries after a failure.
     */
    private static final int HTTP_REQUEST_RETRY_TIMES = 1;
    private Gson gson;

    private NetRequest() {

    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two racing first callers from each building one.
     */
    public static NetRequest getInstance() {
        if (mHttpRequest == null) {
            synchronized (NetRequest.class) {
                if (mHttpRequest == null) {
                    mHttpRequest = new NetRequest();
                }
            }
        }
        return mHttpRequest;
    }

    /**
     * add header
     */
    private void addHeader(Context context, RequestParams mParams) {
        Map<String, String> hashMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            String hValue = entry.getValue();
            mParams.addHeader(key, hValue);
            sb.append(key).append("=").append(hValue).append("&");
        }
    }

    /**
     * Connection settings used by every doRequest call and by getMp3Data: a 30000 ms connect
     * timeout, HTTP_REQUEST_RETRY_TIMES retries and cookie support. The getSiMp3Data page fetch
     * does not go through here.
     */
    private void setParams(Context context, RequestParams params) {
        params.setConnectTimeout(30000);
        params.setMaxRetryCount(HTTP_REQUEST_RETRY_TIMES);
        params.setUseCookie(true);
        addHeader(context, params);
    }

    /**
     * request
     */
    public <T> T doRequest(Context context, RequestParams params, HttpMethod method, Class<T> classes)
            throws Exception {
        // Class-based overload. It passes a null Type, so doRequest parses with objClass.
        return doRequest(context, params, method, classes, null, true);
    }

    /**
     * request
     */
    public <T> T doRequest(Context context, RequestParams params, HttpMethod method, Type type)
            throws Exception {
        // Type-based overload. It passes a null Class, so doRequest falls through to the Type
        // branch, as the TypeToken callers below need.
        return doRequest(context, params, method, null, type, true);
    }

    /**
     * request
     */
    public <T> T doRequest(Context context, RequestParams params, HttpMethod method, Class<T> objClass,
                           Type type, boolean shouldCheckResultCode)
            throws Exception {
        // Starting empty means a failed request leaves result empty, and the emptiness check below
        // then turns that into an exception.
        String result = "";

        // A missing network is only logged. The request is still attempted and fails through the
        // normal error path.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            LogUtils.w(context.getString(R.string.str_no_network));
        }
        try {
            setParams(context, params);
            LogUtils.w("params: " + params.toString());
            // requestSync blocks the calling thread until the body arrives, which is why every
            // caller runs it inside an Observable rather than calling it directly.
            result = x.http().requestSync(method, params, String.class);
            LogUtils.w(params.getUri() + ": " + result);
        } catch (Throwable ex) {
            LogUtils.w(params.getUri() + " : " + ex.getMessage());
        }

        // A null or empty body ends the request with an exception that names the URI, and the Rx
        // callers route that exception to onError.
        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + params.getUri());
        }
        // The body is first parsed and cast to BaseResponse, so the target class or Type must be a
        // BaseResponse subtype. A JSON syntax error or a failed cast is caught here, logged, and
        // rethrown as a plain "network error".
        try {
            //basic data
            BaseResponse baseResponse = objClass != null
                    ? (BaseResponse) initGson().fromJson(result, objClass)
                    : (BaseResponse) initGson().fromJson(result, type);
            if (baseResponse != null) {
                // Only a non-null first parse leads to this second parse, which produces the
                // object returned in the requested type.
                return objClass != null ? initGson().fromJson(result, objClass) : initGson().fromJson(result, type);
            }
        } catch (Exception e) {
            LogUtils.w("Json parse fail: " + e.toString());
            throw new Exception("network error");
        }
        // Reached when Gson yields null, for example when the body is the JSON literal null.
        // Callers check for null before emitting.
        return null;
    }

    private Gson initGson() {
        return gson == null ? new Gson() : gson;
    }

    /**
     * get jd music info
     */
    public Disposable getJdSongs(FragmentActivity activity, String limit, String order, String offset,
                                 String id, String name, String namesearch, String imagesize,
                                 String audioformat, String audiodlformat, String search,
                                 String boost, Consumer<JdResponse> onNext,
                                 Consumer<Throwable> onError) {
        // Builds a GET to the tracks API. client_id, format and type are always sent. Every other
        // filter is added only when it is non-null and non-empty, so callers pass null or "" to
        // leave a filter out. For example, limit "20" with every other filter null sends just the
        // four parameters.
        return Observable.<JdResponse>create(emitter -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams("https://api.jamendo.com/v3.0/tracks");
                    params.addBodyParameter("client_id", AppCons.APP.JD_CLIENT_ID);
                    params.addBodyParameter("format", "jsonpretty");
                    if (!TextUtils.isEmpty(id)) {
                        params.addBodyParameter("id", id);
                    }
                    if (!TextUtils.isEmpty(limit)) {
                        params.addBodyParameter("limit", limit);
                    }
                    if (!TextUtils.isEmpty(order)) {
                        params.addBodyParameter("order", order);
                    }
                    params.addBodyParameter("type", "single albumtrack");
                    if (!TextUtils.isEmpty(offset)) {
                        params.addBodyParameter("offset", offset);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        params.addBodyParameter("name", name);
                    }
                    if (!TextUtils.isEmpty(namesearch)) {
                        params.addBodyParameter("namesearch", namesearch);
                    }
                    if (!TextUtils.isEmpty(imagesize)) {
                        params.addBodyParameter("imagesize", imagesize);
                    }
                    if (!TextUtils.isEmpty(audioformat)) {
                        params.addBodyParameter("audioformat", audioformat);
                    }
                    if (!TextUtils.isEmpty(audiodlformat)) {
                        params.addBodyParameter("audiodlformat", audiodlformat);
                    }
                    if (!TextUtils.isEmpty(search)) {
                        params.addBodyParameter("search", search);
                    }
                    if (!TextUtils.isEmpty(boost)) {
                        params.addBodyParameter("boost", boost);
                    }
                    // The anonymous TypeToken subclass captures JdResponse as a Type, which
                    // selects the Type overload of doRequest.
                    Type newType = new TypeToken<JdResponse>() {
                    }.getType();
                    JdResponse response = doRequest(activity, params, HttpMethod.GET, newType);
                    // A null parse result produces no onNext, but the stream still completes.
                    // Exceptions go through tryOnError, which does nothing once the subscriber has
                    // disposed.
                    if (response != null) emitter.onNext(response);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).compose(RxTransformerUtils.<JdResponse>observable2Main())
                .subscribe(onNext, onError);
    }

    /**
     * get local
     */
    public Disposable getLocalDownloadSongs(FragmentActivity activity, boolean isShowProgress,
                                            Consumer<List<SongInfo>> onNext,
                                            Consumer<Throwable> onError) {
        // The progress dialog is shown on the calling thread before the query is even subscribed.
        // It is non-cancelable because of the false argument.
        if (isShowProgress) {
            ProgressUtils.show(activity, activity.getResources().getString(R.string.toast_loading), false, null);
        }
        // There is no try/catch inside this lambda. Observable.create catches anything
        // queryLocalSongs throws and routes it to onError.
        return Observable.<List<SongInfo>>create(emitter -> {
            if (!emitter.isDisposed()) {
                List<SongInfo> list = queryLocalSongs(activity);
                if (list != null)
                    emitter.onNext(list);
                emitter.onComplete();
            }
        }).compose(RxTransformerUtils.<List<SongInfo>>observable2Main())
                .subscribe(onNext, onError);
    }

    /**
     * get local
     */
    public List<SongInfo> queryLocalSongs(Context context) {
        Cursor cursor = null;
        SongInfo songInfo;
        List<SongInfo> mSongList = new ArrayList<>();
        // Sends a change notification for the media authority before querying, so registered
        // observers of media URIs are told to refresh.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

        // Prefix match on the file path. For example, a download path of "/sdcard/Music/App/"
        // becomes "/sdcard/Music/App/%", which matches every file beneath it. Any "_" or "%" in
        // the path also acts as a LIKE wildcard.
        String param = SwitchUtils.getDownloadPath() + "%";
        String selectClause = "_data like ?";
        String[] params = new String[]{param};

        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selectClause, params, null);
        // A null cursor yields an empty list, not null. Because of this, getLocalDownloadSongs
        // always emits a list.
        if (cursor == null) {
            return mSongList;
        }
        while (cursor.moveToNext()) {
            songInfo = new SongInfo();
            // The projection is null, so every column is present and getColumnIndex finds the ones
            // read below.
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            if (!TextUtils.isEmpty(id)) {
                songInfo.setSongId(id);
            }
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String name = FileUtils.getNameWithoutSuffix(displayName);
            if (!TextUtils.isEmpty(name)) {
                songInfo.setSongName(name);
            }
            songInfo.setDescription(displayName);

            // A null YEAR reads as 0 from the cursor, so an unknown year is stored as "0".
            long year = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
            songInfo.setYear(String.valueOf(year));

            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // When DATA is empty, the content URI with the row id appended is used instead. For
            // example, id "42" gives the external audio media URI ending in "/42".
            if (TextUtils.isEmpty(url)) {
                url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build().toString();
            }
            if (!TextUtils.isEmpty(url)) {
                songInfo.setSongUrl(url);
            }

            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            // A duration of zero or less in MediaStore means it is unknown, so the duration is
            // read from the file at url instead.
            if (duration <= 0)
                duration = FileUtils.getAudioFileDuration(url);
            songInfo.setDuration(duration);

            // DATE_ADDED and DATE_MODIFIED are MediaStore timestamps in seconds. They are stored
            // as decimal strings without conversion.
            long createTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            songInfo.setPublishTime(String.valueOf(createTime));

            long modifiedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
            songInfo.setModifiedTime(String.valueOf(modifiedTime));

            String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            if (!TextUtils.isEmpty(albumId)) {
                songInfo.setAlbumId(albumId);
                // Decodes the art at full UI size (small=false, target 600) with no default
                // fallback. Each row's bitmap is held on its SongInfo, so memory grows with the
                // number of songs. Long.parseLong throws if albumId is not numeric.
                Bitmap bitmap = NetRequest.getArtwork(context, Long.parseLong(id),
                        Long.parseLong(albumId), false, false);
                if (bitmap != null) {
                    songInfo.setSongCoverBitmap(bitmap);
                }
            }

            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            if (!TextUtils.isEmpty(albumName)) {
                songInfo.setAlbumName(albumName);
            }

            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            if (!TextUtils.isEmpty(mimeType)) {
                songInfo.setMimeType(mimeType);
            }

            String authName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            if (!TextUtils.isEmpty(authName)) {
                songInfo.setAlbumArtist(authName);
            } else {
                // A missing artist is stored as "Unknown" rather than left unset.
                songInfo.setAlbumArtist("Unknown");
            }

            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
            songInfo.setSize(String.valueOf(size));
            mSongList.add(songInfo);
        }
        cursor.close();
        return mSongList;
    }

    /**
     * Loads cover art for a song. A negative albumId skips the album-art provider. Otherwise the
     * album-art URI is read twice: once to get the bounds and once to decode at a reduced sample
     * size. A FileNotFoundException from the provider falls back to getArtworkFromFile.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId,
                                    boolean allowdefault, boolean small) {
        if (albumId < 0) {
            if (songId < 0) {
                Bitmap bm = getArtworkFromFile(context, songId, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (allowdefault) {
                return getDefaultArtwork(context, small);
            }
            return null;
        }

        ContentResolver res = context.getContentResolver();
        // Builds the album-art URI by appending albumId. For example, albumId 7 gives
        // ".../audio/albumart/7".
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);

        InputStream in = null;
        try {
            in = res.openInputStream(uri);
            BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
            sBitmapOptionsCache.inSampleSize = 1;
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // returns no bitmap. computeSampleSize reads those two values.
            sBitmapOptionsCache.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, sBitmapOptionsCache);
            // These are target edge lengths in pixels: 40 when small is true, 600 otherwise.
            final int THUMBNAIL_UI_CACHE_MAX_SIZE = 600;
            final int THUMBNAIL_NOTIFY_CACHE_MAX_SIZE = 40;
            if (small) {
                sBitmapOptionsCache.inSampleSize = computeSampleSize(sBitmapOptionsCache,
                        THUMBNAIL_NOTIFY_CACHE_MAX_SIZE);
            } else {
                sBitmapOptionsCache.inSampleSize = computeSampleSize(sBitmapOptionsCache,
                        THUMBNAIL_UI_CACHE_MAX_SIZE);
            }


            // Switches to a real decode with 32-bit colour. The stream was consumed by the bounds
            // pass, so it is closed and reopened before decoding again.
            sBitmapOptionsCache.inJustDecodeBounds = false;
            sBitmapOptionsCache.inDither = false;
            sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
            in = res.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, sBitmapOptionsCache);
        } catch (FileNotFoundException ex) {

            Bitmap bm = getArtworkFromFile(context, songId, albumId);
            if (bm != null) {
                // Some decoded bitmaps report a null config. These are copied to RGB_565, and a
                // failed copy falls back to the default art when allowdefault is set.
                if (bm.getConfig() == null) {
                    bm = bm.copy(Bitmap.Config.RGB_565, false);
                    if (bm == null && allowdefault) {
                        return getDefaultArtwork(context, small);
                    }
                }
            } else if (allowdefault) {
                bm = getDefaultArtwork(context, small);
            }
            return bm;
        } finally {
            // Closes whichever stream is still open on every exit path. Errors on close are
            // ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads art through a file descriptor. A negative albumId uses the per-song albumart URI, and
     * otherwise the album URI is used. The image is decoded in a bounds pass and then a real pass
     * aimed at about 100 px. Any exception leaves bm null, and the descriptor is closed in
     * finally.
     */
    private static Bitmap getArtworkFromFile(Context context, long songId, long albumId) {
        Bitmap bm = null;
        FileDescriptor fd = null;
        ParcelFileDescriptor pfd = null;
        // At least one id must be non-negative, otherwise no URI can be built.
        if (albumId < 0 && songId < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();

            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);


            final int THUMBNAIL_PLAYING_CACHE_MAX_SIZE = 100;
            // Uses the outWidth and outHeight filled by the bounds-only decode just above.
            options.inSampleSize = computeSampleSize(options, THUMBNAIL_PLAYING_CACHE_MAX_SIZE);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (Exception ex) {
            }
        }
        return bm;
    }


    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        if (small) {
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_art, opts);
        }
        return null;
    }

    /**
     * Picks a downscale factor from the decoded bounds. It takes the larger of width/target and
     * height/target, then lowers it by one for each dimension that would fall below target. For
     * example, 1200x800 with target 600 gives max(2,1)=2; width 1200/2=600 is not below 600, but
     * height 800/2=400 is, so the result is 1. Images smaller than target give 0, which becomes 1.
     * BitmapFactory may round the factor down to a power of two.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);
        if (candidate == 0) {
            return 1;
        }
        if (candidate > 1) {
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }
        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }
        return candidate;
    }

    /**
     * get mp3
     */
    public Disposable getSiMp3Data(FragmentActivity activity, final String stringUrl, Consumer<ArrayList<SongInfo>> onNext,
                                   Consumer<Throwable> onError) {
        // Fetches an HTML page and turns each li inside ul.playlist into a SongInfo. The request
        // does not go through setParams, so it has no custom timeout or retry. An empty page emits
        // an empty list, and any Throwable is passed to tryOnError.
        return Observable.<ArrayList<SongInfo>>create(emitter -> {
            if (!emitter.isDisposed()) {
                RequestParams requestParams = new RequestParams(stringUrl);
                try {
                    String htmlString = x.http().requestSync(HttpMethod.GET, requestParams, String.class);
                    ArrayList<SongInfo> songInfoList = null;
                    if (!TextUtils.isEmpty(htmlString)) {
                        Document document = Jsoup.parse(htmlString);
                        songInfoList = new ArrayList<>();
                        songInfoList.clear();
                        SongInfo songInfo;
                        // The [class=...] selectors match the whole class attribute exactly. For
                        // example, an anchor whose class is "no-ajax playlist-play" would not
                        // match.
                        Elements playlists = document.select("ul[class=playlist]");
                        Elements listNew = playlists.select("li");
                        for (Element element : listNew) {
                            songInfo = new SongInfo();
                            Elements playlistPlay = element.select("a[class=playlist-play no-ajax]");
                            // Elements.attr returns the attribute of the first match, or "" when
                            // nothing matches. text() joins the text of all matches.
                            String dataUrl = playlistPlay.attr("data-url");

                            Elements playlistDuration = element.select("span[class=playlist-duration]");
                            String duration = playlistDuration.text();

                            Elements playlistNameArtist = element.select("span[class=playlist-name-artist]")
                                    .select("a");
                            String nameArtist = playlistNameArtist.text();

                            Elements playlistTitle = element.select("span[class=playlist-name-title]")
                                    .select("a");
                            String nameTitle = playlistTitle.text();
                            // Produces a random six-digit id in [100000, 999999]. For example, a
                            // random value of 0.5 gives 5.5*100000 = 550000. Ids are not
                            // guaranteed unique within a list.
                            songInfo.setSongId(String.valueOf((int) ((Math.random() * 9 + 1) * 100000)));
                            songInfo.setSongName(nameTitle);
                            songInfo.setArtist(nameArtist);
                            songInfo.setAlbumArtist(nameArtist);
                            songInfo.setTime(duration);
                            songInfo.setSongUrl(dataUrl);
                            songInfo.setDownloadUrl(dataUrl);
                            songInfoList.add(songInfo);
                        }
                    } else {
                        songInfoList = new ArrayList<>();
                    }
                    emitter.onNext(songInfoList);
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.tryOnError(e);
                }

            }
        }).compose(RxTransformerUtils.<ArrayList<SongInfo>>observable2Main())
                .subscribe(onNext, onError);
    }

    /**
     * mp3 search: FreeMp3Response, or FreeMp3ErrorResponse (captcha)
     */
    public Disposable getMp3Data(FragmentActivity activity, String keyword, int offset, String captchaSid,
                                 String captchaKey, Consumer<BaseResponse> onNext, Consumer<Throwable> onError) {
        // Searches in pages of 50, with offset selecting the page. The raw body is parsed twice:
        // once as FreeMp3ErrorResponse, and if its error field is set that object is emitted (for
        // example, when a captcha is required). Otherwise the body is reparsed and emitted as
        // FreeMp3Response, so consumers must check which subtype they receive.
        return Observable.<BaseResponse>create(emitter -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(Urls.URL_MP3_SEARCH);
                    params.addParameter("q", keyword);
                    params.addParameter("count", "50");
                    params.addParameter("offset", String.valueOf(offset));
                    params.addParameter("access_token", AppCons.APP.MP3_ACCESS_TOKEN);
                    params.addParameter("v", "5.131");
                    // captcha_sid and captcha_key are sent together, and only when a sid is
                    // supplied. This is how a retry answers a captcha error from an earlier call.
                    if (!TextUtils.isEmpty(captchaSid)) {
                        params.addParameter("captcha_sid", captchaSid);
                        params.addParameter("captcha_key", captchaKey);
                    }
                    setParams(activity, params);
                    String result = x.http().requestSync(HttpMethod.GET, params, String.class);
                    // A null or empty body makes Gson return null here, and the getError call that
                    // follows then throws. The catch below routes that to onError.
                    FreeMp3ErrorResponse error = initGson().fromJson(result, FreeMp3ErrorResponse.class);
                    emitter.onNext(error.getError() != null ? error : initGson().fromJson(result, FreeMp3Response.class));
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        }).compose(RxTransformerUtils.<BaseResponse>observable2Main())
                .subscribe(onNext, onError);
    }

    /**
     * 获取升级弹窗信息
     */
    public Disposable requestUpdateDialog(FragmentActivity activity, Consumer<DialogModel> onNext,
                                          Consumer<Throwable> onError) {
        // Fetches update-dialog data through doRequest with a DialogModel Type. onNext fires only
        // for a non-null model, followed by onComplete.
        return Observable.<DialogModel>create(emitter -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams("http://203.0.113.1/judge/newjsmusic/");
                    Type newType = new TypeToken<DialogModel>() {
                    }.getType();
                    DialogModel model = doRequest(activity, params, HttpMethod.GET, newType);
                    if (model != null) emitter.onNext(model);
                    emitter.onComplete();
                }
            } catch (Exception e) {
            }
        }).compose(RxTransformerUtils.<DialogModel>observable2Main())
                .subscribe(onNext, onError);
    }

    /**
     * service
     */
    public Disposable requestMbInfo(FragmentActivity activity, String stModi, Consumer<MabaTModel> onNext,
                                    Consumer<Throwable> onError) {
        // Sends stModi as the st_modi parameter and parses the reply through doRequest as
        // MabaTModel. A non-null model is emitted, and any exception from doRequest is passed to
        // the onError consumer.
        return Observable.<MabaTModel>create(emitter -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams("http://203.0.113.1/maba/client/");
                    params.addParameter("st_modi", stModi);
                    Type newType = new TypeToken<MabaTModel>() {
                    }.getType();
                    MabaTModel model = doRequest(activity, params, HttpMethod.GET, newType);
                    if (model != null) emitter.onNext(model);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).compose(RxTransformerUtils.<MabaTModel>observable2Main())
                .subscribe(onNext, onError);
    }

}
