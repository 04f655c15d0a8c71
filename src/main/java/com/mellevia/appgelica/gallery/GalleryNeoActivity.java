package com.mellevia.appgelica.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.user.UserL;

/**
 * The photos of the user whose profile opened it (extra "user").
 */
public class GalleryNeoActivity extends AppCompatActivity {

    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setSupportActionBar(findViewById(R.id.gallery_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_gallery);
        mProgress = findViewById(R.id.gallery_progress);

        // Position i in this array is sent as photo index i, so photo_1 gets index 0. The six
        // slots match the six downloads.
        ImageView[] photos = {
                findViewById(R.id.gallery_photo_1), findViewById(R.id.gallery_photo_2),
                findViewById(R.id.gallery_photo_3), findViewById(R.id.gallery_photo_4),
                findViewById(R.id.gallery_photo_5), findViewById(R.id.gallery_photo_6)};
        UserL user = getIntent().getParcelableExtra("user");
        new GalleryPresenter(this).loadPhotos(user, photos);
    }

    /**
     * This is called only through GalleryPresenter.setLoadingStatus, which the downloads use.
     */
    void setLoadingStatus(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
