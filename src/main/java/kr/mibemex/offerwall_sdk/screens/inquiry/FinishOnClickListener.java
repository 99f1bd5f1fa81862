/*
 * Closes the activity that hosts the given inquiry dialog when a dialog button is pressed,
 * whichever button it is.
 */
package kr.mibemex.offerwall_sdk.screens.inquiry;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final InquiryDialogFragment fragment;

    FinishOnClickListener(InquiryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
