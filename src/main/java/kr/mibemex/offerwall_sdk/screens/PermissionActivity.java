/*
 * Runs one system permission request for Permissions.REQUIRED, reports the outcome as a local
 * broadcast, then closes.
 */
package kr.mibemex.offerwall_sdk.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.mibemex.offerwall_sdk.Permissions;
import kr.mibemex.offerwall_sdk.util.PermissionUtil;

/**
 * Asks for the permissions the SDK needs, then broadcasts whether they were granted.
 */
public class PermissionActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated activity skips this, so rotating during the system dialog does not ask
        // twice.
        if (savedInstanceState == null)
        {
            requestPermissions(Permissions.REQUIRED, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Intent result = new Intent("kr.mibemex.action.permission_check");
        // The grant results are not read; all required permissions are checked again. The flag is
        // therefore true only when every one is held, including those granted earlier.
        result.putExtra("bundle_key_granted", PermissionUtil.hasPermissions(this, Permissions.REQUIRED));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
