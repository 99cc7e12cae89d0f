/*
 * Holds app-wide static strings: two service credentials and two download folder paths.
 */
package com.telratro.musicdownloader.util.cons;

import android.os.Environment;

import java.io.File;

public class AppCons {
   public static final class APP{

      public static String JD_CLIENT_ID ="YOUR_JAMENDO_CLIENT_ID";

      public static String MP3_ACCESS_TOKEN ="YOUR_VK_ACCESS_TOKEN";

      /**
       * An absolute path under the external storage root, used by SwitchUtils below API 29.
       */
      public static String DEFAULT_PATH= Environment.getExternalStorageDirectory().getAbsolutePath()
              +File.separator+"TelraTro Download";

      /**
       * A relative path that SwitchUtils resolves through getExternalStoragePublicDirectory.
       */
      public static String DEFAULT_PATH_Q= Environment.DIRECTORY_DOWNLOADS
              +File.separator+"TelraTro Download";

   }
}
