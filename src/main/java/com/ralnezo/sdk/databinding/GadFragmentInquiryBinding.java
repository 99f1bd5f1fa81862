/*
 * Holds direct references to the inquiry layout's views: the description, the edit field, the
 * question spinner, the toolbar, and the clear, inquire and upload buttons. DataBinderMapperImpl
 * builds it only after the root's tag has matched, and every view is looked up once, in the
 * constructor.
 */
package com.ralnezo.sdk.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ralnezo.sdk.R;

public class GadFragmentInquiryBinding extends ViewDataBinding {
  @NonNull
  public final Button clearHide;

  @NonNull
  public final TextView description;

  @NonNull
  public final EditText edit;

  @NonNull
  public final Button inquire;

  @NonNull
  public final MaterialSpinner spinnerQuestion;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button upload;

  /**
   * Each field is found by id under the given root, so the root must be the inflated inquiry
   * layout itself.
   */
  public GadFragmentInquiryBinding(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root) {
    super(_bindingComponent, _root);
    this.clearHide = _root.findViewById(R.id.clear_hide);
    this.description = _root.findViewById(R.id.description);
    this.edit = _root.findViewById(R.id.edit);
    this.inquire = _root.findViewById(R.id.inquire);
    this.spinnerQuestion = _root.findViewById(R.id.spinner_question);
    this.toolbar = _root.findViewById(R.id.toolbar);
    this.upload = _root.findViewById(R.id.upload);
  }
}
