/*
 * Shows the SDK's notice dialog with a "do not show again" check box and reports its life to a
 * Callback. The box's state is saved under "notice_hidden" in Settings.preferences when the dialog
 * is dismissed. Once that flag is true, later calls stop at the early return, and neither callback
 * method runs.
 */
package kr.mibemex.offerwall_sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.model.Settings;

/**
 * The SDK's notice, shown until the user ticks "do not show again".
 */
public class DialogFactory
{
    public interface Callback
    {
        void onShow();

        void onDismiss();
    }

    public void show(Context context, final Callback callback)
    {
        final SharedPreferences preferences = Settings.preferences(context);
        if (preferences.getBoolean("notice_hidden", false))
        {
            return;
        }
        final CheckBox check = new CheckBox(context);
        check.setText(R.string.kr_mibemex_offerwall_sdk_notice_hide);
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.kr_mibemex_offerwall_sdk_notice)
                .setView(check).setPositiveButton(R.string.kr_mibemex_offerwall_sdk_ok, null).create();
        dialog.setOnDismissListener(d -> {
            // This writes on every dismissal, so an unticked box stores false again; apply() saves
            // without blocking the caller.
            preferences.edit().putBoolean("notice_hidden", check.isChecked()).apply();
            callback.onDismiss();
        });
        dialog.show();
        // onShow runs right after show() is called, while onDismiss comes later through the
        // listener, so the two are always in that order.
        callback.onShow();
    }
}
