/*
 * Shows the inquiry form as the activity's only fragment, placed into the content view.
 */
package kr.mibemex.offerwall_sdk.screens.inquiry;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the inquiry form.
 */
public class InquiryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, because the fragment manager has already restored the form.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, InquiryDialogFragment.newInstance()).commit();
        }
    }
}
