/*
 * Static helpers for recursive file deletion, reading a whole text file, SIM and network MCC/MNC
 * lookup, URL encoding, the app data directory, and rounded pressed-state text backgrounds. A
 * lazily created instance exposes the application Context, and the background helpers feed
 * createDrawable results into createSelector.
 */
package com.telratro.library.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.telratro.musicdownloader.base.MApplication;
import com.telratro.musicdownloader.util.DimenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class CommonUtils {
    public static final float TRENDS_BG_RADIUS = 50;

    public static final String TAG = "CommonUtils";

    private static CommonUtils sCommonUtils;

    /**
     * Lazily creates the single instance on first call, with no synchronization.
     */
    public static CommonUtils getInstance() {
        if (sCommonUtils == null) {
            sCommonUtils = new CommonUtils();
        }
        return sCommonUtils;
    }

    public Context getContext() {
        return MApplication.Companion.getMdContext();
    }

    /**
     * True only when the default locale's language code is exactly "ar".
     */
    public static boolean isAr() {
        return "ar".equals(Locale.getDefault()
                .getLanguage());
    }

    private CommonUtils() {
    }

    /**
     * 删除文件，若为目录则递归删除其内容
     *
     * @return 若文件存在，返回true，反之，亦然
     */
    public static boolean deleteFile(String mFilePath) {
        boolean isSuccess = false;
        File mDeleteFile = new File(mFilePath);
        // Returns true whenever the path existed, even if a delete call fails; a non-empty
        // directory's own delete only succeeds once its children are gone, which is why they are
        // removed first.
        if (mDeleteFile.exists()) {
            if (mDeleteFile.isDirectory()) {
                File files[] = mDeleteFile.listFiles();
                // listFiles can return null, which is treated as an empty directory.
                int length = files == null ? 0 : files.length;
                for (int i = 0; i < length; i++) {
                    deleteFile(files[i].getAbsolutePath());
                }

                mDeleteFile.delete();
                isSuccess = true;
            } else {
                mDeleteFile.delete();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Returns the empty string for an empty path, a missing file, or any read error.
     */
    public static String getFileContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File mFile = new File(path);
        if (mFile.exists()) {
            FileReader mFileReader = null;
            char[] mBuf = new char[1024];
            String mResult = "";
            try {
                mFileReader = new FileReader(mFile);
                StringBuffer sb = new StringBuffer();
                int len = 0;
                // read returns -1 only at end of stream, so the loop appends chunks of up to 1024
                // characters until then.
                while ((len = mFileReader.read(mBuf)) >= 0) {
                    sb.append(mBuf, 0, len);
                }

                mResult = sb.toString();
            } catch (FileNotFoundException mE) {
                mE.printStackTrace();
                mResult = "";
            } catch (IOException mE) {
                mE.printStackTrace();
                mResult = "";
            } finally {
                // Close failures are ignored so the already-read content is still returned.
                try {
                    if (mFileReader != null) {
                        mFileReader.close();
                    }
                } catch (Exception mE) {
                    ;
                }
            }
            return mResult;
        }
        return "";
    }

    public static class MccMncInfo {
        public String mSimMcc;
        public String mSimMnc;

        public String mNetMcc;
        public String mNetMnc;
    }

    public static class SCell {
        public String mlac = "-1";
        public String mCellId = "-1";
    }

    /**
     * Takes the first three characters of the SIM operator code, e.g. "310260" gives "310";
     * shorter codes or any exception give null.
     */
    public static String getMCC(Context context) {
        if (context == null)
            return null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = mTelephonyManager.getSimOperator();
            String mMcc = null;
            if (operator != null && operator.length() >= 3) {
                mMcc = operator.substring(0, 3);
            }

            return mMcc;
        } catch (Throwable mE) {
        }
        return null;
    }

    public static String URLEncoder(String str) {
        try {
            // If UTF-8 encoding throws, the unencoded input is returned instead.
            return java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Null only for a null context; otherwise fields stay null when an operator code is under
     * three characters. For "310260", MCC is "310" and MNC is "260".
     */
    public static MccMncInfo getMccMncInfo(Context context) {
        if (context == null) {
            return null;
        }
        MccMncInfo mMccMncInfo = null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mMccMncInfo = new MccMncInfo();
            String operator = mTelephonyManager.getSimOperator();
            if (operator != null && operator.length() >= 3) {
                mMccMncInfo.mSimMcc = operator.substring(0, 3);
                mMccMncInfo.mSimMnc = operator.substring(3, operator.length());
            }

            operator = mTelephonyManager.getNetworkOperator();
            if (operator != null && operator.length() >= 3) {
                mMccMncInfo.mNetMcc = operator.substring(0, 3);
                mMccMncInfo.mNetMnc = operator.substring(3, operator.length());
            }
        } catch (Throwable mE) {
        }

        return mMccMncInfo;
    }


    /**
     * 应用数据目录 (ApplicationInfo.dataDir)
     *
     * @return '/'以结尾
     */
    public static String getInternalDir(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {

        }
        // Appending the separator keeps the documented trailing '/'.
        return info.dataDir + File.separator;
    }


    /**
     * The radius is used as given, so callers pass pixels, as setTrendingBgColor does after dp2px.
     */
    public static GradientDrawable createDrawable(int color, float radis) {
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mDrawable.setColor(color);
        mDrawable.setCornerRadius(radis); // 圆角半径
        return mDrawable;
    }

    public static StateListDrawable createSelector(Drawable d1, Drawable d2) {
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the plain enabled one; the empty state set covers disabled views.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, d2);
        bg.addState(new int[]{android.R.attr.state_enabled}, d1);
        bg.addState(new int[]{}, d1);

        return bg;
    }

    public static void setTrendingBgColor(TextView mView, String mColorA, String mColorB) {
        // parseColor throws IllegalArgumentException for strings it cannot parse, before the
        // background is changed.
        int color1 = Color.parseColor(mColorA);
        int color2 = Color.parseColor(mColorB);

        // mColorA is the normal background and mColorB the pressed one, both with a 50 dp corner
        // radius converted to pixels.
        mView.setBackground(createSelector(createDrawable(color1, DimenUtils.dp2px(TRENDS_BG_RADIUS)), createDrawable(color2, DimenUtils.dp2px(TRENDS_BG_RADIUS))));
    }

    public static void setBgColorAndFontColor(TextView mView, String bgColor, String pressedColorString, int fontColor) {
        // The pressed color applies only to the background; the text color stays fixed in every
        // state.
        setTrendingBgColor(mView, bgColor, pressedColorString);
        mView.setTextColor(fontColor);
    }
}
