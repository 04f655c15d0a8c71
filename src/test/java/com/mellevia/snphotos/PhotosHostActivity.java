package com.mellevia.snphotos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * Example host of the photos library: adds PhotosFragment and starts it for the user of the
 * extra "userId".
 */
public class PhotosHostActivity extends AppCompatActivity {

    PhotosFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so the fragment manager can place the fragment in it.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        fragment = new PhotosFragment();
        // commitNow, not commit, so the fragment is added before setUserIdAndStart is called.
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        fragment.setUserIdAndStart(getIntent().getIntExtra("userId", 0));
    }
}
