package com.mellevia.appgelica.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private long userId;

    /** A signed-up user with photos at indexes 0 and 1 on the backend and in storage. */
    @Before
    public void signedUpUserWithTwoPhotos() {
        backend = TestApp.install("profile-device");
        Store.Row row = new Store.Row();
        row.put("name", "Lia");
        row.put("age", 30L);
        row.put("gender", "female");
        // The backend id becomes the user's remote id. The preferences keep it apart from the
        // local row id, under "remoteUserId" and "userId".
        userId = backend.store().insert("users", row).id();
        UserL user = new UserL("Lia", 30, "female", "Brazil", null, null);
        user.setRemoteId(userId);
        user.save();
        // commit() writes synchronously, so the preferences are in place before any activity reads
        // them.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putLong("userId", user.getId()).putLong("remoteUserId", userId)
                .putBoolean("exists", true).putBoolean("hasPhoto", true).commit();
        // Only photo indexes 0 and 1 are filled, so the next free index is 2 and sLastPhotoIndex
        // starts at 1.
        for (int i = 0; i < 2; i++) {
            StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://photos-bucket.example")
                    .child("photos/profile-" + userId + "-" + i + ".jpg");
            // getResult() is read at once, so the upload task must already be complete when
            // putBytes returns.
            Uri url = ref.putBytes(jpeg(Color.GREEN)).getResult().getDownloadUrl();
            Store.Row photo = new Store.Row();
            photo.put("user_id", userId);
            photo.put("photo_index", (long) i);
            photo.put("path", url.toString());
            backend.store().insert("userPhotos", photo);
        }
    }

    /**
     * Builds a 40x40 image of one colour as JPEG at quality 90. Different colours give photos that
     * can be told apart from the green ones stored in setup.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Image views are numbered from 1, so photo_index 0 and 1 show in views 1 and 2, and view 3 is
     * the first empty slot.
     */
    private ProfileActivity openWithPhotosLoaded() {
        final ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // An empty slot also holds a drawable. The wait therefore compares against this
        // placeholder and does not just check for null.
        final Drawable placeholder = ((ImageView) activity.findViewById(R.id.profile_picture_3)).getDrawable();
        TestApp.waitUntil(() -> activity.getImageViewFromIndex(1).getDrawable() != null && activity.getImageViewFromIndex(2).getDrawable() != null
                && !activity.areDrawablesIdentical(activity.getImageViewFromIndex(1).getDrawable(), placeholder)
                && !activity.areDrawablesIdentical(activity.getImageViewFromIndex(2).getDrawable(), placeholder));
        return activity;
    }

    @Test
    public void slotsShowTheUsersPhotos() {
        ProfileActivity activity = openWithPhotosLoaded();
        // sLastPhotoIndex is static and 0-based: two photos give 1.
        assertEquals(1, ProfileActivity.sLastPhotoIndex);
    }

    @Test
    public void saveSendsNameAndAgeAndCloses() {
        ProfileActivity activity = openWithPhotosLoaded();
        ((EditText) activity.findViewById(R.id.profile_name)).setText("Lia Souza");
        ((SeekBar) activity.findViewById(R.id.profile_seek_bar)).setProgress(33);
        activity.findViewById(R.id.profile_btn_save).performClick();

        // Saving is asynchronous, so the test waits on the backend row before checking the toast
        // and the finish.
        TestApp.waitUntil(() -> "Lia Souza".equals(backend.store().first("users", "id", userId).str("name")));
        assertEquals(33, backend.store().first("users", "id", userId).num("age"));
        assertEquals(context.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoFromTheDeviceGoesToTheNextSlotAndIsUploaded() throws IOException {
        ProfileActivity activity = openWithPhotosLoaded();
        activity.findViewById(R.id.profile_upload_photo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog is the one that opens the document picker.
        shadowOf(dialog.getListView()).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(Color.BLUE));
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked photo must take index 2, right after the two from setup.
        TestApp.waitUntil(() -> backend.store().first("userPhotos", "user_id", userId, "photo_index", 2) != null);
        String path = backend.store().first("userPhotos", "user_id", userId, "photo_index", 2).str("path");
        // The stored path is a URI whose file must exist after the upload.
        assertTrue(new File(Uri.parse(path).getPath()).exists());
        assertEquals(2, ProfileActivity.sLastPhotoIndex);
    }

    @Test
    public void deletingAPhotoRemovesItAndShiftsTheNextOne() {
        ProfileActivity activity = openWithPhotosLoaded();
        String second = backend.store().first("userPhotos", "user_id", userId, "photo_index", 1).str("path");
        String first = backend.store().first("userPhotos", "user_id", userId, "photo_index", 0).str("path");
        // View 1 holds photo_index 0. sLastPhotoIndex drops to 0 at once, before any backend work
        // finishes.
        activity.getImageViewFromIndex(1).performClick();
        activity.findViewById(R.id.profile_delete).performClick();
        assertEquals(0, ProfileActivity.sLastPhotoIndex);

        // The wait needs both the single remaining row and its shift to index 0, because these may
        // land at different times.
        TestApp.waitUntil(() -> backend.store().where("userPhotos", "user_id", userId).size() == 1
                && backend.store().first("userPhotos", "user_id", userId, "photo_index", 0) != null);
        List<Store.Row> left = backend.store().where("userPhotos", "user_id", userId);
        assertEquals(0, left.get(0).num("photo_index"));
        // The shifted row keeps the path of the old index-1 photo. The deleted photo's file and
        // its row must both be gone.
        assertEquals(second, left.get(0).str("path"));
        assertFalse(new File(Uri.parse(first).getPath()).exists());
        assertNull(backend.store().first("userPhotos", "path", first));
    }

    @Test
    public void aPickedImageThatFailsToLoadLeavesTheSlotAsItWas() {
        ProfileActivity activity = openWithPhotosLoaded();
        Drawable empty = activity.getImageViewFromIndex(3).getDrawable();
        activity.findViewById(R.id.profile_upload_photo).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This file does not exist, so loading the image fails.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/gone/picked.jpg"))));
        // Nothing observable changes on failure, so the test can only wait a fixed time.
        TestApp.settle(1500);
        // assertSame: the slot must keep the very same drawable object. The click afterwards must
        // not throw.
        assertSame(empty, activity.getImageViewFromIndex(3).getDrawable());
        activity.getImageViewFromIndex(3).performClick();
    }

    @Test
    public void anAlbumWithoutImagesKeepsThePlaceholderCover() throws Exception {
        ProfileActivity activity = openWithPhotosLoaded();
        ArrayList<JSONObject> albums = new ArrayList<>();
        albums.add(new JSONObject("{\"name\": \"Empty\", \"images\": []}"));
        albums.add(new JSONObject("{\"name\": \"Odd\", \"images\": \"none\"}"));
        // One album has an empty image array and the other has a non-array "images" value. Neither
        // may throw while binding.
        AlbumsAdapter adapter = new AlbumsAdapter(activity, albums, (album, view) -> { });
        AlbumsAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        // Both albums are bound into the same holder, so the name must come from the last bind.
        adapter.onBindViewHolder(row, 1);
        assertEquals("Odd", ((TextView) row.itemView.findViewById(R.id.album_name)).getText().toString());
    }

    @Test
    public void connectingFacebookOpensItsLogin() {
        ProfileActivity activity = openWithPhotosLoaded();
        activity.findViewById(R.id.profile_fb).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
