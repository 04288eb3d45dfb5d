package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for the unserved image-cropper library's screen: asks the user to pick an image,
 * cuts the largest centred area of the requested aspect ratio out of it, writes that to the
 * output URI in the requested format and quality, and returns the URI. A failure returns
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE; cancelling the pick returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) setTitle(title);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent request = getIntent();
        // With no output URI set, opening the output stream fails and the error code is returned,
        // where the library writes the crop to a temporary file instead.
        Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IllegalArgumentException("not an image: " + data.getData());
            // The area is chosen without the user, where the library lets them move it. With no
            // ratio given it is the whole image. Example: 4000x3000 at 1:1 keeps width 4000, so
            // height 4000, which is too tall. Height becomes 3000, width 3000, and x starts at
            // 500.
            int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, source.getWidth());
            int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, source.getHeight());
            int width = source.getWidth();
            int height = (int) ((long) width * aspectY / aspectX);
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = (int) ((long) height * aspectX / aspectY);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(request.getStringExtra(CropImage.EXTRA_FORMAT) != null
                    ? request.getStringExtra(CropImage.EXTRA_FORMAT) : Bitmap.CompressFormat.JPEG.name());
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(format, request.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
