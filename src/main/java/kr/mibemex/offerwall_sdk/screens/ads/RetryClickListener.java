/*
 * Dialog click handler that calls AdJoiner.retryJoin for any button, which passes the retry on to
 * the joiner's listener.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
    final AdJoiner joiner;

    RetryClickListener(AdJoiner joiner)
    {
        this.joiner = joiner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        joiner.retryJoin();
    }
}
