// Stand-in for the ImagePicker library (not served by any registry here): starts the picker
// screen for a result with request code 100.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ImagePicker {
    static final int RC_PICK_IMAGES = 100;
    static final String EXTRA_IMAGES = "ImagePickerImages";
    private final Activity activity;
    private final Fragment fragment;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker with(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    /**
     * No options: several images may always be ticked, while the library can set single mode and a
     * limit.
     */
    public void start() {
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), ImagePickerActivity.class), RC_PICK_IMAGES);
        } else {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), RC_PICK_IMAGES);
        }
    }
}
