package com.mellevia.appgelica.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GalleryNeoActivityTest {

    @Test
    public void showsTheUsersPhotos() {
        BackendServer backend = TestApp.install("gallery-device");
        // A 30x30 red bitmap is compressed to JPEG at quality 90 to give real image bytes to
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The row's path is the storage download URL, so the activity loads the image from
        // storage.
        Uri url = FirebaseStorage.getInstance().getReferenceFromUrl("gs://photos-bucket.example")
                .child("photos/gallery-3-1.jpg").putBytes(jpeg.toByteArray()).getResult().getDownloadUrl();
        Store.Row photo = new Store.Row();
        photo.put("user_id", 3L);
        // With photo_index 1, the image must appear in gallery_photo_2 while gallery_photo_1 stays
        // empty.
        photo.put("photo_index", 1L);
        photo.put("path", url.toString());
        backend.store().insert("userPhotos", photo);
        UserL carla = new UserL("Carla", 31, "female", "Brazil", null, null);
        // Remote id 3 matches the user_id of the stored photo row.
        carla.setRemoteId(3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryNeoActivity.class).putExtra("user", carla);
        final GalleryNeoActivity activity = Robolectric.buildActivity(GalleryNeoActivity.class, intent).setup().get();
        TestApp.waitUntil(() -> ((ImageView) activity.findViewById(R.id.gallery_photo_2)).getDrawable() != null);

        assertNull(((ImageView) activity.findViewById(R.id.gallery_photo_1)).getDrawable());
        // Once the photo has loaded, the progress view must be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_progress).getVisibility());
    }
}
