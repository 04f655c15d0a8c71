/*
 * Runs the profile screen where the signed-in user edits their name and age and fills up to six
 * photo slots from Facebook albums or the device's document picker. Network and storage work goes
 * through a ProfileContract.Presenter created in onCreate, which calls back into the View methods
 * here to fill adapters, set fields and report progress. The static sLastPhotoIndex counter and
 * the "hasPhoto" flag in the "preferences" store together pick the slot for the next photo.
 * clickedImageView must be set before any Picasso load into mTarget, because every mTarget
 * callback writes to it.
 */
package com.mellevia.appgelica.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.trends.DividerItemDecoration;
import com.mellevia.appgelica.util.UploadPhotoTask;
import com.mellevia.appgelica.util.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements ProfileContract.View {

    /**
     * Loaded in onCreate from the local store by the id saved under "userId". Its gender is
     * compared with "male" to pick placeholders, borders and the save-button colour, and any other
     * value takes the female resources.
     */
    private UserL mUser;

    @BindView(R.id.profile_upload_photo)
    RelativeLayout rlUploadPhoto;
    @BindView(R.id.profile_fb)
    TextView tvFacebook;
    @BindView(R.id.profile_name)
    EditText etName;
    @BindView(R.id.profile_delete)
    TextView tvDelete;
    @BindView(R.id.profile_seek_bar)
    SeekBar sbAge;
    @BindView(R.id.profile_age)
    TextView tvAge;
    @BindView(R.id.profile_fb_icon)
    ImageView ivFacebook;
    @BindView(R.id.profile_picture_1)
    ImageView iv1;
    @BindView(R.id.profile_picture_2)
    ImageView iv2;
    @BindView(R.id.profile_picture_3)
    ImageView iv3;
    @BindView(R.id.profile_picture_4)
    ImageView iv4;
    @BindView(R.id.profile_picture_5)
    ImageView iv5;
    @BindView(R.id.profile_picture_6)
    ImageView iv6;
    @BindView(R.id.profile_btn_save)
    Button btnSave;

    /**
     * Holds at most one photo slot, the one currently outlined. The delete label is shown exactly
     * while it holds one, and removePhoto reads and clears its first element.
     */
    ArrayList<ImageView> selectedImageView = new ArrayList<>();

    private Target mTarget;
    private ProfileContract.Presenter mPresenter;

    CallbackManager callbackManager;
    /**
     * Static, so it outlives an instance; onCreate resets it to 0. It rises when an upload starts
     * while "hasPhoto" is set and falls with each removal, never below 0. It stays below 5 for the
     * add-photo dialog to open.
     */
    public static int sLastPhotoIndex;
    /**
     * Static and used only as a progress spinner through setProgressActive; its pull gesture is
     * disabled in onCreate.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The slot that the next Picasso load into mTarget fills and uploads from.
     */
    ImageView clickedImageView;

    SharedPreferences sharedPreferences;

    /**
     * One inflated layout reused as the bottom sheet's content for both the album list and the
     * photo grid. It is detached from any previous parent before each setContentView.
     */
    View bsdLayout;
    BottomSheetDialog photosDrawer;

    RecyclerView rvPhotos;
    /**
     * Switches between a linear album list with a divider, backed by albumsAdapter, and a
     * two-column photo grid, backed by photosAdapter.
     */
    RecyclerView photosList;
    PhotosAdapter.OnItemClickListener photosItemClickListener;
    PhotosAdapter photosAdapter;
    AlbumsAdapter.OnItemClickListener albumsItemClickListener;
    AlbumsAdapter albumsAdapter;
    LinearLayoutManager linearLayoutManager;
    ArrayList<JSONObject> albumsDrawerData;
    RecyclerView.ItemDecoration itemDecoration;
    /**
     * Created anew on each album click and filled through updatePhotosAdapter, so it is null until
     * the first album is chosen.
     */
    ArrayList<String> photos;

    @Override
    protected void onStart() {
        // Records this activity's start time for the Firebase app-start trace, then applies the
        // saved language before the base class starts.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.profile.ProfileActivity");
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.profile.ProfileActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_new);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(""); // hides the default toolbar title

        // Binding must follow setContentView, or the annotated views would not be found.
        ButterKnife.bind(this);

        swipeRefreshLayout = findViewById(R.id.profile_refresh_layout);
        // Only the spinner is wanted, so the swipe gesture is turned off.
        swipeRefreshLayout.setEnabled(false);

        // The presenter gets this activity both as context and as its view, and it starts before
        // the user record below is read.
        setPresenter(new ProfilePresenter(this, this));
        mPresenter.start();

        // Reset here because a static value would otherwise carry a count over from an earlier
        // instance.
        sLastPhotoIndex = 0;

        // Inflated without a parent because the bottom sheet attaches it when it is shown.
        bsdLayout = getLayoutInflater().inflate(R.layout.dialog_photos, null);
        photosList = bsdLayout.findViewById(R.id.dialog_photos_list);
        photosList.setHasFixedSize(true);

        itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        linearLayoutManager = new LinearLayoutManager(this);

        albumsDrawerData = new ArrayList<>();
        photosDrawer = new BottomSheetDialog(this);

        // Computes a SHA digest of each signing certificate of the app package and logs it in
        // Base64. A missing package or algorithm only prints a stack trace.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.mellevia.appgelica",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // onActivityResult hands each result to this manager first, and the presenter registers
        // its Facebook login callback on it.
        callbackManager = CallbackManager.Factory.create();

        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);

        // With no stored id the lookup uses 0, yet the next lines call methods on the result, so a
        // user record is expected to exist.
        mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));


        // set user name field
        etName.setText(mUser.getName());

        // Keeps the age between 18 and 99 by resetting the progress, which calls this listener
        // again with the clamped value. Only in-range values move the label over the thumb. For
        // example, width 600, thumb offset 20, max 100 and progress 50 give (600 - 60) * 50 / 100
        // = 270 in integer arithmetic, and a label x of the seek bar's x + 270 + 10.
        sbAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 18) {
                    sbAge.setProgress(18);
                } else if (progress > 99) {
                    sbAge.setProgress(99);
                } else {
                    int val = (seekBar.getWidth() - 3 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
                    Log.d("ProfileActivity", "progress: " + progress);
                    Log.d("ProfileActivity", "val: " + val);

                    tvAge.setText("" + progress);
                    tvAge.setX(seekBar.getX() + val + seekBar.getThumbOffset() / 2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The label position depends on the seek bar's width, which is 0 before layout. Setting
        // the stored age 50 ms later on the main thread gives layout time to run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sbAge.setProgress(mUser.getAge());
            }
        }, 50);

        // Steps the counter down and removes the outlined photo. The label is visible only while a
        // slot is selected.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // As the options dialog does, the slot counter steps back with the removed photo
            if (sLastPhotoIndex > 0) {
                sLastPhotoIndex--;
            }
            removePhoto(selectedImageView.get(0), true);

            }
        });

        // Toggles the outline on photo slots, keeping at most one selected.
        View.OnClickListener photoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ImageView clickedView = (ImageView) v;

                // Slots still showing the placeholder for the user's gender are empty, so clicks
                // on them are ignored. Drawables are compared by their shared ConstantState.
                if (clickedView.getDrawable().getConstantState().equals(ResourcesCompat.getDrawable(getResources(), mUser.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced, null).getConstantState()))
                    return;

                // There are three cases: nothing is selected, so select this slot; the selected
                // slot is clicked again, so deselect it; another slot is selected, so move the
                // outline here.
                if (selectedImageView.isEmpty()) {
                    clickedView.setBackground(ResourcesCompat.getDrawable(getResources(), mUser.getGender().equals("male") ? R.drawable.bg_border_male : R.drawable.bg_border_female, null));
                    selectedImageView.add(clickedView);
                    tvDelete.setVisibility(View.VISIBLE);
                } else if (selectedImageView.get(0).equals(clickedView)) {
                    selectedImageView.get(0).setBackground(null);
                    selectedImageView.clear();
                    tvDelete.setVisibility(View.GONE);
                } else {
                    selectedImageView.get(0).setBackground(null);
                    selectedImageView.clear();
                    clickedView.setBackground(ResourcesCompat.getDrawable(getResources(), mUser.getGender().equals("male") ? R.drawable.bg_border_male : R.drawable.bg_border_female, null));
                    selectedImageView.add(clickedView);
                    tvDelete.setVisibility(View.VISIBLE);
                }

            }
        };

        iv1.setOnClickListener(photoClickListener);
        iv2.setOnClickListener(photoClickListener);
        iv3.setOnClickListener(photoClickListener);
        iv4.setOnClickListener(photoClickListener);
        iv5.setOnClickListener(photoClickListener);
        iv6.setOnClickListener(photoClickListener);

        // Asks Facebook for three read permissions. The login result returns through
        // onActivityResult to callbackManager.
        tvFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(ProfileActivity.this, Arrays.asList("public_profile",
                        "user_photos", "user_location"));
            }
        });

        // The presenter's login handling depends on this manager, which onActivityResult feeds.
        mPresenter.setFacebookCallback(callbackManager);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.countries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Kept in a field so the target stays referenced while Picasso loads into it.
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // clickedImageView must have been set before the load starts. Both add-photo paths
                // set it first.
                clickedImageView.setVisibility(View.VISIBLE);
                clickedImageView.setImageBitmap(bitmap);

                // The counter advances only while "hasPhoto" is set, so the slot-picking rule
                // (index + 2 when set) lands on the next free slot.
                if (sharedPreferences.getBoolean("hasPhoto", false)) {
                    sLastPhotoIndex++;
                }

                setProgressText(getString(R.string.uploading_photo));
                setProgressActive(true);

                // The view's tag holds its 1-based slot number; subtracting one gives the 0-based
                // index for the upload, so tag "3" becomes 2. The upload sends the drawable just
                // set from the bitmap.
                UploadPhotoTask uploadPhotoTask = new UploadPhotoTask(ProfileActivity.this, mUser.getRemoteId(), Integer.valueOf(clickedImageView.getTag().toString()) - 1);
                uploadPhotoTask.execute(clickedImageView.getDrawable());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d("ProfileActivity", "onBitmapFailed: " + e.getMessage());
                // Both load paths pass the slot's previous drawable as the error image, so a
                // failure restores what the slot showed.
                clickedImageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d("ProfileActivity", "onPrepareLoad");
                clickedImageView.setImageDrawable(placeHolderDrawable);
            }
        };

        // Closes the sheet and loads the chosen photo URL, cropped to 800 by 800, into mTarget for
        // display and upload.
        photosItemClickListener = new PhotosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String data, View view) {

                photosDrawer.dismiss();
                PicassoProvider.get().load(data)
                        .error(clickedImageView.getDrawable())
                        .resize(800, 800)
                        .centerCrop()
                        .into(mTarget);
            }
        };

        // Turns the same sheet from the album list into a two-column photo grid for the chosen
        // album. The divider is removed, a fresh list and adapter are attached, and the presenter
        // is asked to fill the grid through updatePhotosAdapter before the sheet is shown again.
        albumsItemClickListener = new AlbumsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, View view) {
                photosDrawer.dismiss();
                photosList.removeItemDecoration(itemDecoration);
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ProfileActivity.this, 2, LinearLayoutManager.VERTICAL, false);
                photos = new ArrayList<>();
                photosAdapter = new PhotosAdapter(ProfileActivity.this, photos, photosItemClickListener);
                photosList.setLayoutManager(layoutManager);
                photosList.setAdapter(photosAdapter);
                mPresenter.loadAlbumPhotos(id);

                if (bsdLayout.getParent() != null)
                    ((ViewGroup) bsdLayout.getParent()).removeView(bsdLayout);
                photosDrawer.setContentView(bsdLayout);
                photosDrawer.show();
            }
        };

        albumsAdapter = new AlbumsAdapter(this, albumsDrawerData, albumsItemClickListener);

        // With a Facebook session already present, the connect button is hidden and the albums are
        // loaded at once.
        if (Profile.getCurrentProfile() != null) {
            setFacebookVisibility(false);
            mPresenter.loadFacebookAlbums(false);
        }

        // Tints the save button with the colour for the user's gender.
        btnSave.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), mUser.getGender().equals("male") ? R.color.indigo_blue : R.color.berry, null)));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passing null keeps the stored gender. The activity closes whether or not
                // validation passed.
                saveInputInfo(null);
                finish();
            }
        });

        rlUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offers Facebook or device import while the counter is below 5; otherwise only
                // the limit message is shown.
                if (sLastPhotoIndex < 5) {
                    final CharSequence[] items = {getString(R.string.import_from_facebook), getString(R.string.choose_from_device)};

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle(getString(R.string.add_a_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            if (which == 0) {
                                // Facebook import needs both a connection and a current Facebook
                                // profile, and each failure has its own message.
                                if (Utility.isInternetOn(ProfileActivity.this)) {
                                    if (Profile.getCurrentProfile() != null) {
                                        Log.i("ProfileActivity", "lastPhotoIndex: " + sLastPhotoIndex);
                                        Log.i("ProfileActivity", "hasPhoto: " + sharedPreferences.getBoolean("hasPhoto", false));

                                        if (!sharedPreferences.getBoolean("hasPhoto", false)) {
                                            // Slot numbers are 1-based. With "hasPhoto" unset and
                                            // the counter at 0, slot 1 (iv1) is chosen; with it
                                            // set, slot 2 is chosen, and each upload raises the
                                            // counter by one.
                                            clickedImageView = getImageViewFromIndex(sLastPhotoIndex + 1);
                                        } else {
                                            clickedImageView = getImageViewFromIndex(sLastPhotoIndex + 2);
                                        }

                                        openPhotosDrawer();
                                    } else {
                                        Utility.showToast(ProfileActivity.this, getString(R.string.facebook_photo_restriction), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    Utility.showToast(ProfileActivity.this, getString(R.string.internet_photo_restriction), Toast.LENGTH_SHORT);
                                }
                            } else {
                                // Add photo from device
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(intent, 42);
                            }
                        }
                    });
                    builder.show();
                } else {
                    Utility.showToast(ProfileActivity.this, getString(R.string.photos_limit), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login results are consumed here and go no further.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Only a successful picker result is handled; a cancelled pick does nothing.
        if ((requestCode == 42) && (resultCode == RESULT_OK)) {

            if (data != null) {


                Uri uri = data.getData();
                Log.i("ProfileActivity", "Uri: " + uri.toString());


                Log.i("ProfileActivity", "lastPhotoIndex: " + sLastPhotoIndex);

                // Uses the same slot rule as the Facebook path so that both sources fill slots in
                // the same order.
                if (!sharedPreferences.getBoolean("hasPhoto", false)) {
                    clickedImageView = getImageViewFromIndex(sLastPhotoIndex + 1);
                } else {
                    clickedImageView = getImageViewFromIndex(sLastPhotoIndex + 2);
                }

                // Loads the picked image into mTarget, not into the view directly. onBitmapLoaded
                // then shows the image and starts the upload for the chosen slot.
                // As with a Facebook photo, a failed load leaves the slot showing what it showed
                // before.
                PicassoProvider.get().load(uri)
                        .error(clickedImageView.getDrawable())
                        .resize(800, 800)
                        .centerCrop()
                        .into(mTarget);
            }
        }
    }

    /**
     * Offers removal for a slot that shows a real photo. Null drawables and both gender
     * placeholders count as empty, whatever the user's gender.
     */
    public void showPhotoOptions(View view) {
        ImageView thisImageView = (ImageView) view;
        if (thisImageView.getDrawable() == null
                || thisImageView.getDrawable().getConstantState().equals(ResourcesCompat.getDrawable(getResources(), R.drawable.empty1_reduced, null).getConstantState())
                || thisImageView.getDrawable().getConstantState().equals(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder_female_reduced, null).getConstantState()))
            return;

        final CharSequence[] items = {getString(R.string.remove_photo)};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    // remove photo
                    if (sLastPhotoIndex > 0) {
                        sLastPhotoIndex--;
                    }

                    removePhoto(thisImageView, true);
                }
            }
        });
        builder.show();
    }

    private void openPhotosDrawer() {
        // The divider is paired with the removal in the album click handler. Each opening adds it
        // once, whether or not the grid view removed it.
        photosList.removeItemDecoration(itemDecoration);
        photosList.addItemDecoration(itemDecoration);
        // Restores the linear album list, which an album click may have replaced with the grid.
        photosList.setLayoutManager(linearLayoutManager);
        photosList.setAdapter(albumsAdapter);
        // The presenter fills albumsDrawerData, which albumsAdapter was built on.
        mPresenter.loadPhotosDrawer(albumsDrawerData);
        if (bsdLayout.getParent() != null)
            ((ViewGroup) bsdLayout.getParent()).removeView(bsdLayout);
        photosDrawer.setContentView(bsdLayout);
        photosDrawer.show();

    }

    /**
     * Clears one slot and asks the presenter to delete the photo at its 0-based index. INVISIBLE
     * keeps the slot's place in the layout. The selection is then cleared, so it must hold an
     * element when this runs.
     */
    @Override
    public void removePhoto(ImageView view, boolean showProgress) {
        int index = getIndexFromImageView(view);
        ImageView[] imageViews = {iv1, iv2, iv3, iv4, iv5, iv6};
        Drawable placeholder = ResourcesCompat.getDrawable(getResources(), mUser.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced, null);

        view.setVisibility(View.INVISIBLE);
        if (showProgress) {
            setProgressText(getString(R.string.deleting_photo));
            setProgressActive(true);
        }
        mPresenter.deletePhoto(index);
        selectedImageView.get(0).setBackground(null);
        selectedImageView.clear();
        tvDelete.setVisibility(View.GONE);

        Log.d("ProfileActivity", "index: " + index);
        Log.d("ProfileActivity", "imageViews.length: " + imageViews.length);

        // When the first slot is removed and the second still shows the placeholder, no photo is
        // left, so "hasPhoto" is cleared and the next add targets slot 1 again.
        if (index == 0 && areDrawablesIdentical(imageViews[index + 1].getDrawable(), placeholder)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hasPhoto", false);
            editor.apply();
            Log.v("ProfileActivity", "hasPhoto is FALSE");
            Log.v("ProfileActivity", "sLastPhotoIndex: " + sLastPhotoIndex);
            Log.v("ProfileActivity", "hasPhoto: " + sharedPreferences.getBoolean("hasPhoto", false));
        }

        // The bound check keeps the index + 1 lookup inside the six slots for this log line.
        if (index + 1 < imageViews.length)
            Log.d("ProfileActivity", "areDrawablesIdentical(imageViews[index + 1].getDrawable(), placeholder): " + areDrawablesIdentical(imageViews[index + 1].getDrawable(), placeholder));
    }

    @Override
    public void setFacebookVisibility(boolean visible) {
        ivFacebook.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvFacebook.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares drawables, falling back to a pixel comparison of bitmaps. Bitmap.sameAs also needs
     * equal sizes and configurations.
     */
    public boolean areDrawablesIdentical(Drawable drawableA, Drawable drawableB) {
        Drawable.ConstantState stateA = drawableA.getConstantState();
        Drawable.ConstantState stateB = drawableB.getConstantState();
        // If the constant state is identical, they are using the same drawable resource.
        // However, the opposite is not necessarily true.
        return (stateA != null && stateB != null && stateA.equals(stateB))
                || getBitmap(drawableA).sameAs(getBitmap(drawableB));
    }

    /**
     * Returns a BitmapDrawable's own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, with each side at least 1 pixel.
     */
    public Bitmap getBitmap(Drawable drawable) {
        Bitmap result;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Some drawables have no intrinsic width - e.g. solid colours.
            if (width <= 0) {
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.profile.ProfileActivity");
        super.onResume();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        // Guava's checkNotNull throws a NullPointerException for a null presenter instead of
        // storing it.
        this.mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void updateAlbumsAdapter(JSONObject albumCover, String albumId) {
        // Album entries are keyed by their JSON object, and each maps to its album id.
        albumsAdapter.albumsMap.put(albumCover, albumId);
        // Redraws the album list after each album the presenter reports.
        albumsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setName(String name) {
        etName.setText(name);
    }

    @Override
    public void setCountry(String country) {
        // Changes only the in-memory user; it is written when saveInputInfo calls save.
        mUser.setCountry(country);
    }

    @Override
    public void updatePhotosAdapter(String url) {
        // Needs an album click to have created photos and photosAdapter first.
        photos.add(url);
        photosAdapter.notifyDataSetChanged();
    }

    @Override
    public ImageView getImageViewFromIndex(int index) {
        Log.d("ProfileActivity", "getImageViewFromIndex " + index);

        ImageView imageView = null;
        switch (index) {
            case 1:
                imageView = iv1;
                break;
            case 2:
                imageView = iv2;
                break;
            case 3:
                imageView = iv3;
                break;
            case 4:
                imageView = iv4;
                break;
            case 5:
                imageView = iv5;
                break;
            case 6:
                imageView = iv6;
                break;
        }

        return imageView;
    }

    @Override
    public int getIndexFromImageView(ImageView imageView) {
        if (imageView.equals(iv1)) {
            return 0;
        } else if (imageView.equals(iv2)) {
            return 1;
        } else if (imageView.equals(iv3)) {
            return 2;
        } else if (imageView.equals(iv4)) {
            return 3;
        } else if (imageView.equals(iv5)) {
            return 4;
        } else if (imageView.equals(iv6)) {
            return 5;
        } else {
            return -1;
        }
    }

    @Override
    public void loadWithPicasso(Uri resource, ImageView imageView) {

        PicassoProvider.get().load(resource)
                .resize(800, 800)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void setProgressText(String text) {
    }

    @Override
    public void setProgressActive(boolean active) {
        // The static refresh layout serves as the progress indicator for uploads and deletions.
        swipeRefreshLayout.setRefreshing(active);
    }

    @Override
    public void saveInputInfo(String gender) {

        if (!etName.getText().toString().trim().isEmpty()) {
            if (sbAge.getProgress() >= 18) {
                mUser.setName(etName.getText().toString());
                mUser.setAge(sbAge.getProgress());
                if (gender != null)
                    mUser.setGender(gender);
                mUser.save();
                mPresenter.updateUser(mUser.getName(), mUser.getAge(), mUser.getGender());
                Utility.showToast(ProfileActivity.this, getString(R.string.profile_saved), Toast.LENGTH_SHORT);
            } else {
                Utility.showToast(ProfileActivity.this, getString(R.string.splash_label_restriction), Toast.LENGTH_SHORT);
            }
        } else {
            Utility.showToast(ProfileActivity.this, getString(R.string.profile_inputs_cant_be_empty), Toast.LENGTH_SHORT);
        }
    }
}
