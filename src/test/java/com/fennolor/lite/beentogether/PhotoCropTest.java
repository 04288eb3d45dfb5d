/*
 * Checks that the wallpaper and avatar menu entries of the main screen lead to the crop library's
 * activity, and that its result, delivered even after the main activity is recreated, is stored
 * and shown. Each test takes the crop request the main activity started, plays the crop screen
 * against a temporary 400 x 200 red PNG, and hands the crop result back to the current main
 * activity instance. The assertions then read the stored preference, decode the written file and
 * compare its size or aspect ratio. The failure case feeds an unreadable image so the crop screen
 * returns its error code, and checks that the wallpaper setting stays empty and a failure event is
 * logged.
 */
package com.fennolor.lite.beentogether;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real native bitmaps are used so that compressing, decoding and cropping give true pixel sizes;
 * the width, height and aspect assertions depend on them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTest extends TestSupport {

    /** Runs the crop screen the app started: the user picks a 400 x 200 image. */
    private static Intent cropPickedImage(Intent request) throws Exception {
        // The picked image is a 400 x 200 solid red PNG in a temp file, so a square crop of it
        // comes out 200 x 200, the shorter side.
        File picked = File.createTempFile("picked", ".png");
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Building the crop activity from the app's own request intent gives it the app's crop
        // options; setup makes it start its image picker at once.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // The crop screen first asks for an image with GET_CONTENT, and the test answers that
        // request as the picker would.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful crop finishes with RESULT_OK, and its result intent carries the output
        // file's URI as data, which callers compare with what the app stored.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /**
     * Takes the next activity started for a result, and fails unless it carries request code 203
     * and targets the crop activity class.
     */
    private static ShadowActivity.IntentForResult cropRequest(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    @Test
    public void wallpaperAsksPermissionThenIsCroppedToTheScreenStoredAndShown() throws Exception {
        // A previous wallpaper file is stored first so the test can check that a new wallpaper
        // deletes it.
        File old = File.createTempFile("wallpaper_old", ".webp");
        storeStart(1);
        PrefHelper.setVal("BG_WALLPAPER", Uri.fromFile(old).toString());
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Idling 5600 ms lets the splash pass before the main image is tapped.
        idle(5600);
        click(activity, R.id.main_image);
        chooseItem(3);
        // Entry 3 of the main image menu needs storage write access first, so with no grant a
        // permission request comes before any crop request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Robolectric does not answer permission prompts by itself, so the test grants the
        // permission and calls the result callback with the recorded request code.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult request = cropRequest(activity);

        // The activity is recreated between starting the crop and getting its result, so the
        // stored choice of target has to survive recreation; the result goes to the new instance
        // from controller.get().
        controller.recreate();
        Intent result = cropPickedImage(request.intent);
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, result);

        Uri stored = Uri.parse(PrefHelper.getStringVal("BG_WALLPAPER"));
        // The stored wallpaper URI must equal the crop output and lie under the cache root, and
        // the old file must be gone.
        assertEquals(result.getData(), stored);
        assertTrue(stored.getPath().startsWith(MainActivity.fileRootCache.getPath()));
        assertFalse(old.exists());
        Bitmap wallpaper = BitmapFactory.decodeFile(stored.getPath());
        Point screen = new Point();
        controller.get().getWindowManager().getDefaultDisplay().getSize(screen);
        // The wallpaper's width-to-height ratio must match the screen's within 0.01, which allows
        // for whole-pixel rounding of the crop.
        assertEquals((double) screen.x / screen.y, (double) wallpaper.getWidth() / wallpaper.getHeight(), 0.01);
    }

    @Test
    public void avatarIsCroppedSquareForTheChosenLoverAcrossRecreation() throws Exception {
        // Granting storage access up front skips the prompt, so choosing entry 0 starts the crop
        // request straight away.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = launch();
        idle(5600);
        click(controller.get(), R.id.person_right_avatar);
        chooseItem(0);
        ShadowActivity.IntentForResult request = cropRequest(controller.get());

        // As in the wallpaper test, the result reaches a recreated activity, which must still know
        // the right avatar was being changed.
        controller.recreate();
        Intent result = cropPickedImage(request.intent);
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, result);

        // The right lover's JSON is parsed with false and the left lover's with true; only the
        // right lover's avatar takes the crop output URI.
        String avatar = LoveModelData.Lover.parseFromJson(PrefHelper.getStringVal("RIGHT_LOVER"), false).avatar;
        assertEquals(result.getData().toString(), avatar);
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(avatar).getPath());
        // A square crop of the 400 x 200 image uses the 200-pixel height as its side, giving 200 x
        // 200.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // The left lover's avatar stays an empty string, so the crop only touched the lover who
        // was tapped.
        assertEquals("", LoveModelData.Lover.parseFromJson(PrefHelper.getStringVal("LEFT_LOVER"), true).avatar);
    }

    @Test
    public void aCropFailureChangesNothing() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = started();
        click(activity, R.id.main_image);
        chooseItem(3);
        ShadowActivity.IntentForResult request = cropRequest(activity);
        // This crop screen is driven by hand, not through cropPickedImage, because that helper
        // asserts RESULT_OK.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        // The picked URI names a file that does not exist, so loading it fails inside the crop
        // screen.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such/image.png")));
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        // The error code and result intent go back to the main activity exactly as the crop screen
        // set them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After a failed crop the wallpaper preference is still empty and a failure event reached
        // analytics.
        assertEquals("", PrefHelper.getStringVal("BG_WALLPAPER"));
        assertTrue(analytics().contains("view_item item_id=update_wallpaper_fail"));
    }
}
