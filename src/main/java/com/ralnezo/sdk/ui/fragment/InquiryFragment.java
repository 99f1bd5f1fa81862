/*
 * Lets the user send a one-to-one inquiry about an advertisement they joined, or read ready
 * answers to two common questions. On setup a spinner is filled with two fixed help items, and the
 * joined ads from the view model are appended when they load. Picking an item either shows its
 * stored answer or opens the text box and submit button. An optional picture picked from the
 * gallery is shrunk and held in image until submit, when it is written to a private JPEG file and
 * sent as a multipart part with the ad key and text. On success a dialog leaves the screen; on
 * failure the submit button is re-enabled.
 */
package com.ralnezo.sdk.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.databinding.GadFragmentInquiryBinding;
import com.ralnezo.sdk.model.Inquiry;
import com.ralnezo.sdk.model.Join;
import com.ralnezo.sdk.model.JoinListResponse;
import com.ralnezo.sdk.viewmodel.GadInquiryViewModel;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 1:1문의를 접수하는 화면
 */
public class InquiryFragment extends Fragment {

    /**
     * Generated binding for the inquiry layout; set in onCreateView and used by the handlers that
     * run after it.
     */
    public GadFragmentInquiryBinding binding;

    /**
     * Scoped to this fragment; it supplies the joined ads, sends the inquiry, gives the account
     * shown on success and clears the hidden list.
     */
    public GadInquiryViewModel viewModel;

    /**
     * Spinner entries: the two fixed help items come first, then one item per joined ad appended
     * in onJoinListLoaded.
     */
    public ArrayList<InquiryItem> questions;
    /**
     * 1:1 질문대상
     */
    public InquiryItem selectedItem;
    /**
     * 1:1 질문첨부
     */
    public Bitmap image;

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.gad_fragment_inquiry, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(GadInquiryViewModel.class);

        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.toolbar.setTitle(R.string.inquiry);
        binding.toolbar.setTitleTextColor(Color.WHITE);

        questions = new ArrayList<>();
        // Help entries carry a title and a ready answer but no join, which is how
        // onQuestionSelected tells them apart from ad entries.
        questions.add(new InquiryItem(getString(R.string.help_question_already_reward), getString(R.string.help_answer_already_reward)));
        questions.add(new InquiryItem(getString(R.string.help_question_already_joined), getString(R.string.help_answer_already_joined)));

        // The first fill shows only the help items; the list is set again once the joins arrive.
        binding.spinnerQuestion.setItems(questions);
        binding.spinnerQuestion.setTextColor(getResources().getColor(R.color.lightBlack));

        // Observed with the view lifecycle, so results stop being delivered once the view is
        // destroyed.
        viewModel.getJoinList().observe(getViewLifecycleOwner(), this::onJoinListLoaded);

        binding.upload.setOnClickListener(this::onUploadClicked);

        binding.inquire.setOnClickListener(this::onInquireClicked);

        binding.clearHide.setOnClickListener(this::onClearHideClicked);
    }

    /**
     * Submits the inquiry for the selected ad: it rejects empty text, disables the button so it
     * can't be pressed again while the request is pending, hides the keyboard, packs the optional
     * picture and observes the result.
     */
    private void onInquireClicked(View view) {
        if (TextUtils.isEmpty(binding.edit.getText())) {
            Toast.makeText(requireContext(), R.string.hint_input_text, Toast.LENGTH_SHORT).show();
            return;
        }
        binding.inquire.setEnabled(false);

        // hide the soft keyboard
        Context context = requireContext();
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // The ad key comes from the selected join; the submit button is only made visible for
        // items that have a join.
        String key = selectedItem.join.getAdvertisement().getKey();
        String text = binding.edit.getText().toString();

        // Stays null when no picture was chosen or packing it failed, so the inquiry is still
        // sent, just without an attachment.
        MultipartBody.Part body = null;
        if (image != null) {
            try {
                // Fixed file name in the app-private capture directory; the old file is deleted
                // first so each submit writes a fresh one.
                File file = new File(requireContext().getDir("capture", Context.MODE_PRIVATE), "image");

                if (file.exists())
                    file.delete();
                if (file.createNewFile()) {

                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Re-encodes the already scaled bitmap as JPEG at quality 80 before it is
                    // written out.
                    image.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos;

                    fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();

                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    // Sent under the form field name upload, with the file name image.
                    body = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
                } else {
                    Toast.makeText(getContext(), "첨부파일 생성에 실패 했습니다.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure while writing the file ends here and only shows a toast; the request
                // below still goes out.
                e.printStackTrace();
                Toast.makeText(getContext(), "이미지를 리사이징하는데 실패 했습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        // Each submit starts a new request and a new observer; onInquiryResult handles what it
        // delivers.
        viewModel.inquire(
            key,
            text,
            body
        ).observe(getViewLifecycleOwner(), this::onInquiryResult);
    }

    /**
     * Receives the gallery pick started by onUploadClicked under request code 1001; other codes,
     * cancelled picks and a null intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null)
                    return;

                try {
                    Uri uri = data.getData();
                    if (uri == null)
                        throw new FileNotFoundException("uri is null");

                    ContentResolver cr = requireContext().getContentResolver();
                    Bitmap bitmap;
                    // Try-with-resources closes the stream right after decoding; decodeStream
                    // gives null for data that is not an image, and that case is turned into an
                    // IOException.
                    try (InputStream in = cr.openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null)
                        throw new IOException("not an image");

                    // Width over height; a value above 1 means landscape.
                    float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();

                    int resizeWidth, resizeHeight;

                    // fit the longer side into 800 pixels
                    if (imageRatio > 1) {
                        // For 1600x1200 the ratio is 1.33, giving 800x600.
                        resizeWidth = 800;
                        resizeHeight = (int) (800 / imageRatio);
                    } else {
                        // For 600x1200 the ratio is 0.5, giving 400x800. A square image also lands
                        // here as 800x800, and small pictures are enlarged the same way.
                        resizeWidth = (int) (800 * imageRatio);
                        resizeHeight = 800;
                    }

                    // Only the scaled copy is kept; picking a new image replaces it, and choosing
                    // another spinner item clears it.
                    image = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);

                    // Shown as it is when the uri is neither a content uri nor a file uri.
                    String fileName = "?";

                    if (uri.toString().startsWith("content://")) {
                        try (Cursor cursor = requireActivity().getContentResolver().query(uri, null, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                // Reads the display name from the first row of the provider's
                                // query result.
                                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        }
                    } else if (uri.toString().startsWith("file://")) {
                        // For a file uri the last path segment is used.
                        fileName = new File(uri.toString()).getName();
                    }

                    int len = fileName.length();

                    // Names over 24 characters are cut to the first 14, three dots and the last 7,
                    // which is 24 in all; a 30-character name keeps characters 0 to 13 and 23 to
                    // 29.
                    if (len > 24) {
                        fileName = fileName.substring(0, 14) + "..." + fileName.substring(len - 7, len);
                    }

                    binding.upload.setText(getString(R.string.help_msg_upload_name, fileName));
                } catch (IOException e) {
                    // Covers a null uri, a stream that can't be opened and data that can't be
                    // decoded; all of these fail before scaling, so image keeps its previous
                    // value.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "이미지를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * OK button of the success dialog: it closes the dialog and leaves the screen the same way the
     * toolbar close button does.
     */
    private void onSuccessDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        requireActivity().onBackPressed();
    }

    /**
     * A null response counts as failure. The button that was disabled in onInquireClicked is
     * re-enabled only in that case, so it stays disabled after a success.
     */
    private void onInquiryResult(Inquiry response) {
        if (response != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.title_inquiry_success);
            builder.setMessage(getString(R.string.msg_inquiry_success, viewModel.getAccount()));
            // The dialog can't be cancelled, so OK is the only way out, and it also closes this
            // screen.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, this::onSuccessDialogOk);
            builder.show();
        } else {
            Toast.makeText(requireContext(), "전송에 실패 했습니다.", Toast.LENGTH_SHORT).show();
            binding.inquire.setEnabled(true);
        }
    }

    /**
     * Handles three outcomes: null shows a generic load error, a non-zero code shows the server's
     * message, and code 0 appends one spinner item per join.
     */
    private void onJoinListLoaded(JoinListResponse response) {
        if (response == null) {
            Toast.makeText(requireContext(), R.string.error_msg_get_joins, Toast.LENGTH_SHORT).show();
        } else if (response.getCode() != 0) {
            Toast.makeText(requireContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            for (Join join : response.getItems()) {
                questions.add(new InquiryItem(join));
            }

            binding.spinnerQuestion.setItems(questions);
            // The selection listener is attached only here, after a successful load; before that,
            // spinner choices are not handled.
            binding.spinnerQuestion.setOnItemSelectedListener(this::onQuestionSelected);
        }
    }

    /**
     * Each selection drops any picked picture and resets the upload label. Ad items show an empty,
     * focused text box and the submit button; help items show their stored answer and hide both.
     */
    private void onQuestionSelected(MaterialSpinner spinner, int position, long id, Object item) {
        selectedItem = (InquiryItem) item;
        image = null;
        binding.upload.setText(R.string.help_msg_upload);

        if (selectedItem.join != null) {
            binding.description.setVisibility(View.GONE);
            binding.edit.setText("");
            binding.edit.setVisibility(View.VISIBLE);
            binding.edit.requestFocus();
            binding.inquire.setVisibility(View.VISIBLE);
        } else {
            binding.description.setText(selectedItem.description);
            binding.description.setVisibility(View.VISIBLE);
            binding.edit.setVisibility(View.GONE);
            binding.inquire.setVisibility(View.GONE);
        }
    }

    private void onUploadClicked(View view) {
        // A picture can only be picked once an ad item is selected; the result comes back to
        // onActivityResult under request code 1001.
        if (selectedItem == null || selectedItem.join == null) {
            Toast.makeText(requireContext(), R.string.help_msg_select_ad, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1001);
    }

    private void onClearHideConfirmed(DialogInterface dialog, int which) {
        viewModel.clearHiddenList();
        dialog.dismiss();
    }

    /**
     * Asks for confirmation first; OK calls clearHiddenList on the view model, and cancel just
     * closes the dialog.
     */
    private void onClearHideClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.question_clear_hidden_list);
        builder.setPositiveButton(android.R.string.ok, this::onClearHideConfirmed);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * A spinner entry: either an ad the user joined (join set, description empty) or a help
     * question with a ready answer (join null).
     */
    public static class InquiryItem {
        public Join join;
        public String title;
        public String description;

        public InquiryItem(Join join) {
            this.join = join;
            this.title = join.getAdvertisement().getTitle();
            this.description = "";
        }

        public InquiryItem(String title, String description) {
            this.title = title;
            this.description = description;
        }

        @Override
        public String toString() {
            // Supplies the text the spinner shows for this entry.
            return title;
        }
    }
}
