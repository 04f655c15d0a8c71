package com.mellevia.snphotos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.mellevia.appgelica.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos are stored through FirebaseStorage, and each has a "userPhotos" row with user_id,
 * photo_index and the download URL as path.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {

    private static final String BUCKET = "gs://your-project-id.appspot.com";
    private BackendServer backend;
    private long userId;

    /** A user with photos at indexes 0 and 1, and the library pointed at the backend stand-in. */
    @Before
    public void userWithTwoPhotos() {
        backend = TestApp.install("photos-device");
        // API_URL is static; it is set again here because one test points it elsewhere.
        PhotosFragment.API_URL = backend.url();
        Store.Row user = new Store.Row();
        user.put("name", "Eva");
        userId = backend.store().insert("users", user).id();
        for (int i = 0; i < 2; i++) {
            // Files are named sn-<userId>-<index>.jpg.
            Uri url = FirebaseStorage.getInstance().getReferenceFromUrl(BUCKET).child("photos/sn-" + userId + "-" + i + ".jpg")
                    .putBytes(jpeg(Color.CYAN)).getResult().getDownloadUrl();
            Store.Row photo = new Store.Row();
            photo.put("user_id", userId);
            photo.put("photo_index", (long) i);
            photo.put("path", url.toString());
            backend.store().insert("userPhotos", photo);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("hasPhoto", true).commit();
    }

    /**
     * Builds a 40x40 single-colour JPEG: cyan for stored photos, magenta for picked ones.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private PhotosHostActivity hostWithPhotosLoaded() {
        // The extra is an int, so the long id is narrowed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosHostActivity.class).putExtra("userId", (int) userId);
        final PhotosHostActivity host = Robolectric.buildActivity(PhotosHostActivity.class, intent).setup().get();
        // Slot 5 stays empty in these tests, so its drawable is the placeholder to compare with.
        final ImageView empty = host.fragment.getImageViewFromIndex(5);
        // A loaded slot gets its own constant state, while empty slots share the placeholder's.
        TestApp.waitUntil(() -> host.fragment.getImageViewFromIndex(1).getDrawable().getConstantState() != empty.getDrawable().getConstantState()
                && host.fragment.getImageViewFromIndex(0).getDrawable().getConstantState() != empty.getDrawable().getConstantState());
        return host;
    }

    @Test
    public void slotsShowTheUsersPhotos() {
        PhotosHostActivity host = hostWithPhotosLoaded();
        // Two photos at indexes 0 and 1 give a last index of 1, and slot 2 stays empty.
        assertEquals(1, PhotosFragment.sLastPhotoIndex);
        assertEquals(host.fragment.getImageViewFromIndex(5).getDrawable().getConstantState(),
                host.fragment.getImageViewFromIndex(2).getDrawable().getConstantState());
    }

    /** Taps the add button and picks a photo from the device. */
    private static void pick(PhotosHostActivity host) throws IOException {
        host.findViewById(R.id.sp_btn_add_photo).performClick();
        // The add button starts a pick for result, answered here with a file URI.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(Color.MAGENTA));
        }
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void pickedPhotoShowsInTheNextSlotAndIsUploaded() throws IOException {
        PhotosHostActivity host = hostWithPhotosLoaded();
        pick(host);

        // The picked photo takes the next index, 2, and its path points at an existing local file.
        TestApp.waitUntil(() -> backend.store().first("userPhotos", "user_id", userId, "photo_index", 2) != null);
        assertTrue(new File(Uri.parse(backend.store().first("userPhotos", "user_id", userId, "photo_index", 2).str("path")).getPath()).exists());
        assertNotSame(host.fragment.getImageViewFromIndex(5).getDrawable().getConstantState(),
                host.fragment.getImageViewFromIndex(2).getDrawable().getConstantState());
    }

    @Test
    public void aPhotoThatCantBeKeptOnTheDeviceIsStillUploaded() throws IOException {
        PhotosHostActivity host = hostWithPhotosLoaded();
        // A directory at the photo's local file name means the device copy can't be written. The
        // upload must still happen.
        assertTrue(new File(host.getDir("appgelica", 0), userId + "-2.jpg").mkdirs());
        pick(host);
        TestApp.waitUntil(() -> backend.store().first("userPhotos", "user_id", userId, "photo_index", 2) != null);
    }

    @Test
    public void aFailedUploadEndsTheProgress() throws IOException {
        PhotosHostActivity host = hostWithPhotosLoaded();
        // Replacing the storage photos folder with a plain file makes the upload fail. The finally
        // block restores the folder for later tests.
        File photos = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/your-project-id.appspot.com/photos");
        File kept = new File(photos.getParentFile(), "photos-kept");
        assertTrue(photos.renameTo(kept));
        try {
            assertTrue(photos.createNewFile());
            pick(host);
            // The progress dialog must show and then hide even when the upload fails, and no row
            // is written.
            TestApp.waitUntil(() -> PhotosFragment.progressDialog.isShowing());
            TestApp.waitUntil(() -> !PhotosFragment.progressDialog.isShowing());
        } finally {
            photos.delete();
            kept.renameTo(photos);
        }
        assertNull(backend.store().first("userPhotos", "user_id", userId, "photo_index", 2));
    }

    @Test
    public void aPhotoTheBackendRefusesLeavesTheUserWithoutAPhoto() throws IOException {
        // A new user with no photos and hasPhoto false.
        Store.Row user = new Store.Row();
        user.put("name", "Ivo");
        long newUser = backend.store().insert("users", user).id();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
        prefs.edit().putBoolean("hasPhoto", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosHostActivity.class).putExtra("userId", (int) newUser);
        PhotosHostActivity host = Robolectric.buildActivity(PhotosHostActivity.class, intent).setup().get();
        // Waits until the token header is set, then replaces it so the backend refuses the save.
        TestApp.waitUntil(() -> PhotosPresenter.sHeaders.containsKey("Authorization"));
        PhotosPresenter.sHeaders.put("Authorization", "Bearer expired");
        pick(host);
        TestApp.waitUntil(() -> PhotosFragment.progressDialog.isShowing());
        TestApp.waitUntil(() -> !PhotosFragment.progressDialog.isShowing());
        // Gives any late write time to land before checking that there is none.
        TestApp.settle(1000);
        assertNull(backend.store().first("userPhotos", "user_id", newUser));
        assertFalse(prefs.getBoolean("hasPhoto", true));
    }

    /** The token request fails until the backend is up; a screen closed meanwhile stops waiting. */
    @Test
    public void theTokenIsAskedAgainUntilTheBackendAnswers() throws IOException {
        int port;
        // Binding port 0 finds a free port. It is closed again, so nothing listens there until the
        // late server starts.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PhotosFragment.API_URL = "http://127.0.0.1:" + port + "/api/";
        // Without a stored token, a token request is made, and it fails while nothing listens.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().remove("token").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosHostActivity.class).putExtra("userId", (int) userId);
        ActivityController<PhotosHostActivity> closed = Robolectric.buildActivity(PhotosHostActivity.class, intent).setup();
        TestApp.settle(1000);
        // This screen is destroyed while still waiting for a token. It must never load photos
        // after the server comes up.
        closed.pause().stop().destroy();

        final PhotosHostActivity host = Robolectric.buildActivity(PhotosHostActivity.class, intent).setup().get();
        final ImageView empty = host.fragment.getImageViewFromIndex(5);
        TestApp.settle(1000);
        // The late server shares the store, so it serves the photos from setup.
        BackendServer late = new BackendServer(port, backend.store());
        late.start();
        try {
            TestApp.waitUntil(() -> host.fragment.getImageViewFromIndex(0).getDrawable().getConstantState() != empty.getDrawable().getConstantState());
            // Leaves time for the destroyed screen to show a photo if it had kept retrying.
            TestApp.settle(1000);
        } finally {
            late.stop();
        }
        PhotosFragment closedFragment = closed.get().fragment;
        assertEquals(closedFragment.getImageViewFromIndex(5).getDrawable().getConstantState(),
                closedFragment.getImageViewFromIndex(0).getDrawable().getConstantState());
    }

    @Test
    public void removingAPhotoShiftsTheLaterOnesLeft() {
        PhotosHostActivity host = hostWithPhotosLoaded();
        String first = backend.store().first("userPhotos", "user_id", userId, "photo_index", 0).str("path");
        String second = backend.store().first("userPhotos", "user_id", userId, "photo_index", 1).str("path");
        // Tapping a filled slot opens a list dialog, and item 0 removes the photo.
        host.fragment.getImageViewFromIndex(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);

        // One row must remain, moved to index 0 with the former index-1 path. The removed photo's
        // file must be deleted.
        TestApp.waitUntil(() -> backend.store().where("userPhotos", "user_id", userId).size() == 1
                && backend.store().first("userPhotos", "user_id", userId, "photo_index", 0) != null);
        assertEquals(second, backend.store().first("userPhotos", "user_id", userId, "photo_index", 0).str("path"));
        assertFalse(new File(Uri.parse(first).getPath()).exists());
    }
}
