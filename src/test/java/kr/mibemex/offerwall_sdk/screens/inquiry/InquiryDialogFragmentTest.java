/*
 * Walks the inquiry form in InquiryActivity from each refusal to a successful send. The ad spinner
 * lists the stored records plus a trailing "기타" entry, and the send button checks the chosen ad,
 * the email and the content before the server is asked. The records are saved before the activity
 * is built, so the spinner already holds them. send resets the alert shadow and returns the
 * message of the next dialog, so each step reads only its own answer.
 */
package kr.mibemex.offerwall_sdk.screens.inquiry;

import static kr.mibemex.offerwall_sdk.screens.ads.AdJoinerTest.freshServer;
import static kr.mibemex.offerwall_sdk.screens.ads.AdJoinerTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.custom_view.HintSpinner;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;

@RunWith(RobolectricTestRunner.class)
public class InquiryDialogFragmentTest {

    private static String send(Activity activity) throws InterruptedException {
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.kr_mibemex_offerwall_sdk_send_button).performClick();
        return waitForDialog();
    }

    @Test
    public void theFormRefusesWhatIsMissingThenSendsAndCloses() throws Exception {
        freshServer();
        Application app = RuntimeEnvironment.getApplication();
        AdRepository repository = new AdRepository();
        repository.add(new Ad("1003", 3, "Visit the shop", "com.example.shop", 20, 0, Ad.AdStatus.COMPLETE_SUCCESS));
        repository.add(new Ad("1001", 1, "Install Puzzle Town", "com.example.puzzle", 500, 0, Ad.AdStatus.JOIN));
        repository.save(app);

        Activity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        HintSpinner spinner = activity.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_ad_spinner);
        EditText email = activity.findViewById(R.id.kr_mibemex_offerwall_sdk_receive_email_edit_text);
        EditText content = activity.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_content_edit_text);
        // Two stored ads plus "기타" make three entries, and nothing is selected at first, so
        // sending asks for an ad.
        assertEquals(3, spinner.getCount());
        assertEquals("기타", spinner.getItemAtPosition(2).toString());
        assertEquals(-1, spinner.getSelectedItemPosition());
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_select_ad), send(activity));

        // the first pick is the entry the spinner holds inside
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Visit the shop", ((TextView) spinner.getSelectedView()).getText().toString());
        // Choosing the type-3 ad fills the content field with the CPA hint text.
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_inquiry_content_hint_cpa), content.getText().toString());
        // This address is refused as invalid before anything is sent.
        email.setText("me@example");
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_invalid_email), send(activity));
        email.setText("me@example.com");
        // With a valid address, empty content is refused locally.
        content.setText("");
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_empty_content), send(activity));

        // Content made only of blanks passes the local check, so the server's -201 message is
        // shown.
        content.setText("   ");
        assertEquals("no content (-201)", send(activity));
        content.setText("Clicked at noon, no points yet.");
        // Valid content sends, and confirming the success dialog finishes the activity.
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_inquiry_result_success), send(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
