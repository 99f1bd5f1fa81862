/*
 * Maps the SDK's three data-binding layouts to their binding classes for the data-binding library.
 * A layout resource id is first turned into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is then checked against that layout's expected
 * tag before the matching binding is built. getLayoutId goes the other way, from a tag string back
 * to the resource id, and convertBrIdToString turns binding variable ids into their names. Both
 * lookup tables are static and filled once, when their class first loads.
 */
package com.ralnezo.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralnezo.sdk.databinding.GadFragmentInquiryBinding;
import com.ralnezo.sdk.databinding.GadFragmentMissionListBinding;
import com.ralnezo.sdk.databinding.GadFragmentRewardListBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_GADFRAGMENTINQUIRY = 1;

  private static final int LAYOUT_GADFRAGMENTMISSIONLIST = 2;

  private static final int LAYOUT_GADFRAGMENTREWARDLIST = 3;

  /**
   * Resource ids are not compile-time constants, so at class load they are mapped to the local
   * numbers 1 to 3, which the switch below can use.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralnezo.sdk.R.layout.gad_fragment_inquiry, LAYOUT_GADFRAGMENTINQUIRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralnezo.sdk.R.layout.gad_fragment_mission_list, LAYOUT_GADFRAGMENTMISSIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralnezo.sdk.R.layout.gad_fragment_reward_list, LAYOUT_GADFRAGMENTREWARDLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id that is not in the table, so any layout from outside
    // this module falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_GADFRAGMENTINQUIRY: {
          // Only the exact tag string is accepted; a root carrying any other tag throws rather
          // than binding the views of another layout.
          if ("layout/gad_fragment_inquiry_0".equals(tag)) {
            return new GadFragmentInquiryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for gad_fragment_inquiry is invalid. Received: " + tag);
        }
        case  LAYOUT_GADFRAGMENTMISSIONLIST: {
          if ("layout/gad_fragment_mission_list_0".equals(tag)) {
            return new GadFragmentMissionListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for gad_fragment_mission_list is invalid. Received: " + tag);
        }
        case  LAYOUT_GADFRAGMENTREWARDLIST: {
          if ("layout/gad_fragment_reward_list_0".equals(tag)) {
            return new GadFragmentRewardListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for gad_fragment_reward_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-root form only checks the first root's tag; for every layout known here it still
    // returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same value a null tag gets.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id outside 0 to 5.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The library's base-adapter mapper is listed so that the data-binding runtime also consults
    // it for ids this mapper does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "advertisement");
      sKeys.put(2, "callback");
      sKeys.put(3, "listener");
      sKeys.put(4, "mission");
      sKeys.put(5, "reward");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/gad_fragment_inquiry_0", com.ralnezo.sdk.R.layout.gad_fragment_inquiry);
      sKeys.put("layout/gad_fragment_mission_list_0", com.ralnezo.sdk.R.layout.gad_fragment_mission_list);
      sKeys.put("layout/gad_fragment_reward_list_0", com.ralnezo.sdk.R.layout.gad_fragment_reward_list);
    }
  }
}
