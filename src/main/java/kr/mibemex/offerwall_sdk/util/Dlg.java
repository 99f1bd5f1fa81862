/*
 * Static helpers that build platform AlertDialogs for messages, alerts and a yes/no question, plus
 * one shared progress dialog. Every message and alert goes through the private show method, so all
 * of them share one look and one rule about cancelling. The confirm dialog is built apart from
 * that method: it can be cancelled, and its No button only closes it. showProgress and
 * dismissProgress share the static progress field, so at most one progress dialog is tracked at a
 * time.
 */
package kr.mibemex.offerwall_sdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import kr.mibemex.offerwall_sdk.R;

/**
 * The SDK's dialogs: messages with one button, a yes/no question, and one progress dialog at a
 * time.
 */
public class Dlg
{
    /**
     * The progress dialog now shown, or null; while set it holds the Context it was shown with.
     */
    private static ProgressDialog progress;

    private static void show(Context context, CharSequence message, int okRes, DialogInterface.OnClickListener listener)
    {
        // setCancelable(false) blocks back and outside taps, so only the button closes the dialog;
        // a null listener closes it without a callback.
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false).setPositiveButton(okRes, listener).show();
    }

    public static void showMessage(Context context, int messageRes, int okRes)
    {
        show(context, context.getString(messageRes), okRes, null);
    }

    public static void showMessage(Context context, String message, int okRes)
    {
        show(context, message, okRes, null);
    }

    /**
     * A server error: its message and code.
     */
    public static void showMessage(Context context, String code, String message, int okRes, DialogInterface.OnClickListener listener)
    {
        // Example: code "E12" with message "Failed" shows "Failed (E12)".
        show(context, message + " (" + code + ")", okRes, listener);
    }

    public static void showAlert(Context context, int messageRes, int okRes)
    {
        showMessage(context, messageRes, okRes);
    }

    public static void showAlert(Context context, int messageRes, int okRes, DialogInterface.OnClickListener listener)
    {
        show(context, context.getString(messageRes), okRes, listener);
    }

    public static void showAlert(Context context, String code, String message, int okRes, DialogInterface.OnClickListener listener)
    {
        showMessage(context, code, message, okRes, listener);
    }

    /**
     * A null message shows the SDK's general failure.
     */
    public static void showAlert(Context context, String message)
    {
        show(context, message != null ? message : context.getString(R.string.kr_mibemex_offerwall_sdk_alert_join_failed), R.string.kr_mibemex_offerwall_sdk_ok, null);
    }

    public static void showConfirm(Context context, int messageRes, DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(context).setMessage(messageRes)
                .setPositiveButton(R.string.kr_mibemex_offerwall_sdk_yes, listener)
                .setNegativeButton(R.string.kr_mibemex_offerwall_sdk_no, null).show();
    }

    public static void showProgress(Context context)
    {
        // Dismissing first keeps a single progress dialog, so a second showProgress never leaves
        // an earlier one on screen with no reference to it.
        dismissProgress();
        // Indeterminate and not cancelable: it stays until dismissProgress is called.
        progress = ProgressDialog.show(context, null, context.getString(R.string.kr_mibemex_offerwall_sdk_loading), true, false);
    }

    public static void dismissProgress()
    {
        if (progress != null)
        {
            progress.dismiss();
            // Clearing the field makes a repeated dismissProgress do nothing.
            progress = null;
        }
    }
}
