/*
 * Hosts the receipt edit-mode fragment through RegularActivity and appends a photo strip to the
 * content layout. Tapping a photo opens ReceiptScanActivity with request code 122, and the path
 * list it returns comes back through onActivityResult and is passed to the strip as files. A
 * global layout listener hides the strip while the soft keyboard covers more than 15% of the root
 * view height. EasyImage multi-pick is configured on create and cleared on destroy.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.torrorel.android.R;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.widgets.EditPhotosView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

@SuppressWarnings("ConstantConditions")
public class ReceiptDetailEditActivity extends RegularActivity {
    private EditPhotosView editPhotosView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout content = findViewById(R.id.activity_regular_content);

        editPhotosView = new EditPhotosView(ReceiptDetailEditActivity.this);
        // addView appends, so the strip comes after any views already in the container, at full
        // width and only as tall as its content.
        content.addView(editPhotosView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        EasyImage.configuration(this).setAllowMultiplePickInGallery(true);
        editPhotosView.setPhotoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReceiptDetailEditActivity.this, ReceiptScanActivity.class);
                intent.putExtra("is_coming_from_receipt_detail", true);
                // Request code 122 is matched in onActivityResult to pick up the returned photos.
                startActivityForResult(intent, Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL);
            }
        });

        // Runs on every layout pass, so the strip's visibility follows the keyboard as it opens
        // and closes.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                double screenHeight = content.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                double keypadHeight = screenHeight - r.bottom;

                // E.g. root height 2000 and r.bottom 1400 give 600, above 300, so the strip is
                // hidden. r.bottom 1900 gives 100, which is treated as device buttons, so the
                // strip stays visible.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    editPhotosView.setVisibility(View.GONE);
                } else {
                    editPhotosView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the strip created in onCreate; it is null before onCreate runs.
     */
    public EditPhotosView getEditPhotosView() {
        return editPhotosView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 122 and non-null data are handled. The "data"
        // extra is read as a list of paths, each wrapped as a File in the same order.
        if (resultCode == RESULT_OK) {
            if (requestCode == Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL) {
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("data");
                    List<File> photos = new ArrayList<>();
                    for (String path : paths) {
                        photos.add(new File(path));
                    }

                    editPhotosView.onPhotosReturned(photos);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the EasyImage configuration set in onCreate before the superclass tears the
        // activity down.
        EasyImage.clearConfiguration(ReceiptDetailEditActivity.this);
        super.onDestroy();
    }

    @Override
    Fragment getFragment() {
        // The launching intent's extras are passed to the edit-mode fragment unchanged as its
        // arguments.
        Fragment fragment = new ReceiptDetailEditModeFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
