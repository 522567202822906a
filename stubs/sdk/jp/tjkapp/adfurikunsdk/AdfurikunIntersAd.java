/*
 * Stand-in for the ad SDK's interstitial, which no registry that we reach serves. It shows a plain
 * dialog in place of the ad, fetches nothing, and tells the listener when the dialog closes.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class AdfurikunIntersAd {

  public interface IntersAdListener {
    void onIntersAdClose(int index);
  }

  public static void showIntersAd(Activity activity, final int index, final IntersAdListener listener) {
    new AlertDialog.Builder(activity)
        .setTitle("Ad")
        .setMessage("Interstitial ad (stand-in)")
        .setPositiveButton("Close", null)
        .setOnDismissListener(dialog -> listener.onIntersAdClose(index))
        .show();
  }
}
