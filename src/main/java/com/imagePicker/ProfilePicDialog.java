/*
 * Shows a dialog with a camera option and a gallery option, starts the matching picker from this
 * fragment, and turns the picker's result into a uri that the listener receives as a
 * FileInformation. The camera path checks the CAMERA permission first. When it is missing, the
 * permission is requested, and onRequestPermissionsResult starts the camera once it is granted. A
 * camera reply without a uri carries a bitmap, which is written as a JPEG into the cache, and that
 * file's uri is passed on. The static isOpened flag is set before any picker or permission prompt
 * goes out.
 */
package com.imagePicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user take a photo or pick one from the gallery. The dialog stays open while the
 * camera or gallery is shown, receives the result itself and hands the image to the listener,
 * which dismisses it.
 */
public class ProfilePicDialog extends DialogFragment {

    /**
     * These codes let the result callbacks ignore replies meant for other requests. The two picker
     * codes also decide whether a missing uri may fall back to the camera bitmap.
     */
    private static final int REQUEST_CAMERA = 1301;
    private static final int REQUEST_GALLERY = 1302;
    private static final int REQUEST_CAMERA_PERMISSION = 1303;

    /**
     * Set while the camera or gallery (or the camera permission request) is in front, so the
     * activity can tell that its next resume is a return from the picker.
     */
    public static boolean isOpened;

    /**
     * Must be set before the picker returns, otherwise a picked image is dropped without any
     * message.
     */
    private ProfilePicDialogListner profilePicDialogListner;

    public static ProfilePicDialog getNewInstance(boolean showRemoveOption) {
        return new ProfilePicDialog();
    }

    public void setProfilePicDialogListner(ProfilePicDialogListner profilePicDialogListner) {
        this.profilePicDialogListner = profilePicDialogListner;
    }

    public void showDialog(Context context, FragmentManager fragmentManager) {
        // Uses the class's simple name as the fragment tag, so findFragmentByTag with that name
        // finds the showing dialog.
        show(fragmentManager, ProfilePicDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, dpToPx(8), 0, 0);

        // Options are plain views rather than list items: a list item click would close the
        // dialog, and with it this fragment, before the picked image comes back.
        addOption(layout, "Take Photo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        addOption(layout, "Choose from Gallery", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle("Select Image")
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * Each option is a full-width row with 24dp side padding and 14dp vertical padding, added in
     * call order, so Take Photo sits above the gallery option.
     */
    private void addOption(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView option = new TextView(layout.getContext());
        option.setText(text);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        option.setPadding(dpToPx(24), dpToPx(14), dpToPx(24), dpToPx(14));
        option.setOnClickListener(listener);
        layout.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void openCamera() {
        // Set before the permission check, so the flag is already true when the permission prompt
        // covers the activity.
        isOpened = true;
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult rather than the activity's.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startPicker(intent, REQUEST_GALLERY);
    }

    private void startPicker(Intent intent, int requestCode) {
        isOpened = true;
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "No app found to pick an image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, and nothing is started.
        if (requestCode != REQUEST_CAMERA_PERMISSION || grantResults.length == 0) {
            return;
        }
        // Only one permission is asked for, so the first result decides.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            Toast.makeText(requireContext(), "Camera permission is required to take a photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The gallery answers with the image's uri. The camera, asked without an output file, answers
     * with a bitmap under "data", which is saved to the cache first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        // A cancelled picker, or a reply with no intent, is ignored without a toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        // The bitmap fallback applies only to the camera; a gallery reply without a uri goes
        // straight to the toast below.
        if (uri == null && requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            Object bitmap = data.getExtras().get("data");
            if (bitmap instanceof Bitmap) {
                uri = saveCameraBitmap((Bitmap) bitmap);
            }
        }
        if (uri == null) {
            Toast.makeText(requireContext(), "Unable to read the image", Toast.LENGTH_SHORT).show();
            return;
        }
        // A dialog the system recreated after the picker has no listener.
        if (profilePicDialogListner != null) {
            profilePicDialogListner.onProfilePicSelected(new FileInformation(uri));
        }
    }

    private Uri saveCameraBitmap(Bitmap bitmap) {
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // an IOException, and null is returned.
        File folder = new File(requireContext().getCacheDir(), "camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG quality. The finally block closes the stream
                // even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    private int dpToPx(float dp) {
        // The cast truncates. For example, 7dp at density 1.5 gives 10.5, which becomes 10 px, and
        // 8dp at density 2.0 gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Of the two callbacks, only onProfilePicSelected is invoked in this class.
     */
    public interface ProfilePicDialogListner {
        void onProfilePicRemoved();

        void onProfilePicSelected(FileInformation fileInformation);
    }
}
