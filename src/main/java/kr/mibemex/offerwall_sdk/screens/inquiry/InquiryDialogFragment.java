/*
 * Shows a form where a user picks one of the stored ads, or a final catch-all entry, types a reply
 * email and a message, and posts them to the ad-inquiry endpoint. onCreateView inflates and styles
 * the views, then loadAds fills adItems and binds them to the spinner. The send button runs
 * sendInquiry, which checks the inputs and passes this fragment to the API caller as its callback.
 * The outcome arrives in onIveApiSuccess or onIveApiFail, and a success alert's button closes the
 * host activity.
 */
package kr.mibemex.offerwall_sdk.screens.inquiry;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.util.Dlg;
import kr.mibemex.offerwall_sdk.util.HtmlUtil;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.ResourceUtil;
import kr.mibemex.offerwall_sdk.util.ViewUtil;
import kr.mibemex.offerwall_sdk.custom_view.HintSpinner;
import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse2;

public class InquiryDialogFragment extends DialogFragment implements
        View.OnClickListener, ApiClient.ApiCallback, AdapterView.OnItemSelectedListener {
    private TextView descTextView;
    private HintSpinner adSpinner;
    private AppCompatEditText emailEdit;
    private EditText contentEdit;
    private Button sendButton;
    /**
     * Backs the spinner adapter, so a spinner position is also an index into this list; it is
     * cleared and refilled on each load.
     */
    private ArrayList<AdItem> adItems = new ArrayList<>();

    /**
     * Given to the success alert so that pressing its button finishes the host activity.
     */
    private DialogInterface.OnClickListener finishListener =
            new FinishOnClickListener(this);

    public static InquiryDialogFragment newInstance() {
        return new InquiryDialogFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_fragment_ads_inquiry, container, false);

        int accentColor = ResourceUtil.getAttrColor(getContext(), "kr.mibemex.offerwall_sdk.style.accent_text");
        TextView titleTextView = root.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_title_text_view);
        titleTextView.setTextColor(accentColor);

        View divider = root.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_divider);
        divider.setBackgroundColor(accentColor);

        // The spinner is assigned here, before loadAds runs at the end of this method, because
        // loadAds sets the adapter on it.
        adSpinner = root.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_ad_spinner);
        adSpinner.setOnItemSelectedListener(this);

        descTextView = root.findViewById(R.id.kr_mibemex_offerwall_sdk_desc_text_view);
        descTextView.setText(HtmlUtil.fromHtml(getString(R.string
                .kr_mibemex_offerwall_sdk_more_ads_inquiry_dialog_desc_value)));

        emailEdit = root.findViewById(R.id.kr_mibemex_offerwall_sdk_receive_email_edit_text);

        contentEdit = root.findViewById(R.id.kr_mibemex_offerwall_sdk_inquiry_content_edit_text);

        sendButton = root.findViewById(R.id.kr_mibemex_offerwall_sdk_send_button);
        sendButton.setOnClickListener(this);
        int borderSize = getResources()
                .getDimensionPixelSize(R.dimen.kr_mibemex_offerwall_sdk_button_default_stroke_size);

        int buttonColor = ResourceUtil.getAttrColor(getContext(), "kr.mibemex.offerwall_sdk.style.button_bg");

        // The cast requires the layout to give the button a GradientDrawable background. mutate
        // gives this button its own drawable state, so recolouring it does not change other views
        // that share the same resource.
        GradientDrawable drawable = (GradientDrawable) sendButton.getBackground();
        drawable = (GradientDrawable) drawable.mutate();
        drawable.setColor(buttonColor);
        // The stroke uses the fill colour, so the border blends into the background while still
        // taking up borderSize pixels.
        drawable.setStroke(borderSize, buttonColor);
        ViewUtil.setBackground(sendButton, drawable);

        loadAds();
        return root;
    }

    /**
     * Loads the stored ads and turns each one into an AdItem holding its index, type and name. The
     * name is what the spinner shows, through AdItem.toString.
     */
    private void loadAds() {
        AdRepository adRepository = new AdRepository();
        adRepository.load(getContext());

        adItems.clear();

        List<Ad> ads = adRepository.getAds();
        for (Ad ad : ads) {
            adItems.add(new AdItem(ad.getAdIndex(), ad.getAdType(), ad.getAdName()));
        }
        // Extra "etc" entry for inquiries not tied to a listed ad
        adItems.add(new AdItem("", -1,
                getString(R.string.kr_mibemex_offerwall_sdk_inquiry_etc)));
        ArrayAdapter<AdItem> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, adItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.kr_mibemex_offerwall_sdk_send_button) {
            sendInquiry();
        }
    }

    /**
     * Checks run in order: an ad is chosen, the email is valid, the content is not empty. The
     * first one that fails shows an alert and stops the send.
     */
    private void sendInquiry() {
        // AdapterView reports -1 when nothing is selected. That case has to be caught here because
        // adItems.get(-1) below would throw.
        if (adSpinner.getSelectedItemPosition() == -1) {
            Dlg.showAlert(getContext(),
                    R.string.kr_mibemex_offerwall_sdk_alert_select_ad, R.string.kr_mibemex_offerwall_sdk_ok);
            return;
        }
        String email = emailEdit.getText().toString();
        // The isEmpty test also covers a null string; an address such as "a@b" that fails the
        // platform email pattern is also rejected.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Dlg.showAlert(getContext(),
                    R.string.kr_mibemex_offerwall_sdk_alert_invalid_email, R.string.kr_mibemex_offerwall_sdk_ok);
            return;
        }
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Dlg.showAlert(getContext(),
                    R.string.kr_mibemex_offerwall_sdk_alert_empty_content, R.string.kr_mibemex_offerwall_sdk_ok);
            return;
        }
        // This lookup only works because the adapter was built from adItems, so the two share the
        // same positions.
        AdItem adItem = adItems.get(adSpinner.getSelectedItemPosition());

        ApiCaller caller = new ApiCaller(getContext());
        ApiRequest request = new ApiRequest.RequestBuilder(
                "/sdk/media_user/ads_inquiry", ApiRequest.ApiMethod.POST)
                .addParam("appcode", Settings.getInstance().getAppCode(getContext()))
                .addParam("uid", Settings.getInstance().getUid(getContext()))
                .addParam("dvc", Settings.getInstance().getDeviceId())
                .addParam("ads_idx", adItem.adIndex)
                .addParam("email", email)
                .addParam("content", content)
                .addParam("sdk_ver", "1.2.2")
                .build();
        // This fragment is the callback, so the reply comes back through onIveApiSuccess or
        // onIveApiFail.
        caller.call(request, this);
    }

    /**
     * Each new selection overwrites the message box and drops whatever the user had typed. Type 3
     * ads get a preset text; every other item, including the catch-all entry, gets an empty box.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AdItem item = adItems.get(position);
        if (item.adType == 3) {
            contentEdit.setText(R.string.kr_mibemex_offerwall_sdk_inquiry_content_hint_cpa);
        } else {
            contentEdit.setText("");
        }
        Logger.debug("InquiryFragment", item.adIndex + " : " + item.adType + " : " + item.adName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse2 response) {
        Dlg.dismissProgress();
        // The success alert is shown only for replies to the inquiry path. Its button uses
        // finishListener, so confirming it closes the activity.
        if ("/sdk/media_user/ads_inquiry".equals(request.getPath())) {
            Dlg.showAlert(getContext(), R.string.kr_mibemex_offerwall_sdk_inquiry_result_success,
                    R.string.kr_mibemex_offerwall_sdk_ok, finishListener);
        }
    }

    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse2 response) {
        Dlg.dismissProgress();

        // When the server sent a result, its code and message are shown as they are. Otherwise a
        // generic server-error alert appears.
        if (response.hasResult()) {
            Dlg.showAlert(getContext(), response.resultCode, response.message, R.string.kr_mibemex_offerwall_sdk_ok, null);
        } else {
            Dlg.showAlert(getContext(), R.string.kr_mibemex_offerwall_sdk_alert_server_error, R.string.kr_mibemex_offerwall_sdk_ok);
        }
    }

    /**
     * A spinner entry; toString returns adName because ArrayAdapter uses toString for each row's
     * label.
     */
    private class AdItem {
        public String adName;
        public String adIndex;
        public int adType;

        public AdItem(String adIndex, int adType, String adName) {
            this.adIndex = adIndex;
            this.adType = adType;
            this.adName = adName;
        }

        @Override
        public String toString() {
            return adName;
        }
    }
}
