package com.zaltevel.financeduell.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltevel.financeduell.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Some common functions that are needed throughout the app
 */
public class SharedFunctions {
    private static final String TAG = "SharedFunctions";

    /**
     * Convenience method which displays a simple dialog
     * @param context
     * @param strTitle
     * @param strMessage
     * @param strButton
     */
    public static void showDialog(final Context context, String strTitle, String strMessage, String strButton) {

        new MaterialDialog.Builder(context)
                .title(strTitle)
                .content(strMessage)
                .positiveText(strButton)
                .positiveColorRes(R.color.secondary_text_color)
                .cancelable(true)
                .show();
    }

    /**
     * Convenience method which displays a simple dialog with the button (OK) and close the activity afterwards
     * @param context
     * @param strMessage
     */
    public static void showErrorDialog(final Context context, String strMessage) {
        new MaterialDialog.Builder(context)
                .title(R.string.error)
                .content(strMessage)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.secondary_text_color)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Returns a drawable id depending on the first digit of the generated hashcode of a given userId
     * @param userId
     * @return
     */
    public static int getAvatarForUserId(Context context, String userId) {
        // A null userId throws here. Example: a hashCode of -12345 gives "12345" and then
        // "avatar_1", so the result is one of avatar_0 to avatar_9.
        String strAvatar = "" + Math.abs(userId.hashCode());

        Log.i(TAG, "hashCode: " + strAvatar);

        // take the first character of the hashcode and append "avatar_" so we get a string which resembles a drawable resource
        strAvatar = "avatar_" + strAvatar.charAt(0);

        Log.i(TAG, "strAvatar: " + strAvatar);

        // Returns 0 if no drawable with that name exists.
        int resAvatar = context.getResources().getIdentifier(strAvatar, "drawable", context.getPackageName());

        return resAvatar;
    }

    /**
     * Convenience method for getting a hash string (e.g. md5, sh1 etc)
      * @param txt
     * @param hashType
     * @return
     */
    public static String getHash(String txt, String hashType) {
        // Stays null and is returned when hashType names no available algorithm.
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance(hashType);
            // getBytes() uses the platform default charset, so the same text can hash differently
            // under another charset.
            byte[] array = md.digest(txt.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR with 0x100 forces three hex digits, and substring(1, 3) keeps the last two.
                // Example: 0x0A gives "10a", which becomes "0a", so every byte yields exactly two
                // characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            s = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
        }
        return s;
    }

    public static String md5(String txt) {
        return getHash(txt, "MD5");
    }

    public static String sha1(String txt) {
        return getHash(txt, "SHA1");
    }
}
