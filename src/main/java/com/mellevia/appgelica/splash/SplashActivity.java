package com.mellevia.appgelica.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.device.Device;
import com.mellevia.appgelica.util.Utility;

import java.util.Arrays;

/**
 * The launcher. While the presenter registers the device and gets the token it shows the logo;
 * without a profile it shows the age gate (name, age, gender, photo and the Facebook login). It
 * opens MainActivity once the profile exists and the token is valid.
 */
public class SplashActivity extends AppCompatActivity implements SplashContract.View {

    private SplashContract.Presenter mPresenter;
    private CallbackManager mCallbackManager;
    /**
     * Set when the activity starts offline, so that onResume retries the token once the connection
     * is back.
     */
    private boolean mWaitingForInternet;

    private View mLoadingLayout;
    private View mAgeGateLayout;
    private ImageView ivPhoto;
    private EditText etName;
    private EditText etAge;
    private RadioButton rbMale;
    private RadioButton rbFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mLoadingLayout = findViewById(R.id.splash_loading);
        mAgeGateLayout = findViewById(R.id.splash_age_gate);
        ivPhoto = findViewById(R.id.splash_photo);
        etName = findViewById(R.id.splash_name);
        etAge = findViewById(R.id.splash_age);
        rbMale = findViewById(R.id.splash_gender_male);
        rbFemale = findViewById(R.id.splash_gender_female);
        Button btnFacebook = findViewById(R.id.splash_btn_facebook);
        Button btnConfirm = findViewById(R.id.splash_btn_confirm);

        mCallbackManager = CallbackManager.Factory.create();
        setPresenter(new SplashPresenter(this, this));
        // Registered before any login starts, so the first result is not lost.
        mPresenter.setFacebookCallback(mCallbackManager, ivPhoto);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this,
                        Arrays.asList("public_profile", "user_gender", "user_location"));
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAgeGate();
            }
        });

        // The "showAgeGate" extra shows the gate at once, before the token refresh.
        if (getIntent().getBooleanExtra("showAgeGate", false)) {
            showAgeGate();
        }
        mWaitingForInternet = !Utility.isInternetOn(this);
        mPresenter.refreshToken();
    }

    /**
     * Back from the network settings, the start goes on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWaitingForInternet && Utility.isInternetOn(this)) {
            mWaitingForInternet = false;
            mPresenter.refreshToken();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Facebook login callback fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the profile when the name isn't empty and the age is 18 or more, then goes on to
     * MainActivity once it is stored.
     */
    void confirmAgeGate() {
        String name = etName.getText().toString().trim();
        String ageText = etAge.getText().toString().trim();
        // An empty age counts as 0 and fails the check below. Non-digit text makes parseInt throw.
        int age = ageText.isEmpty() ? 0 : Integer.parseInt(ageText);
        if (name.isEmpty() || age < 18) {
            Utility.showToast(this, getString(R.string.splash_label_restriction), Toast.LENGTH_SHORT);
            return;
        }
        // Anything but a checked female button is stored as "male", including neither button
        // checked.
        String gender = rbFemale.isChecked() ? "female" : "male";
        // A stored userId other than 0 means a local profile exists, so only age and gender are
        // sent; the name isn't used on this path.
        if (getSharedPreferences("preferences", MODE_PRIVATE).getLong("userId", 0) != 0) {
            mPresenter.updateRemoteUser(age, gender);
        } else {
            Device device = mPresenter.getLocalDevice();
            // A local device that already carries a user id tells storeUser that the user exists
            // remotely.
            mPresenter.storeUser(name, age, gender, device != null && device.getUserId() != 0);
        }
        mAgeGateLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Checks every 500 ms until the user is stored, with no limit on the number of checks.
        // goToMainActivity ignores calls once the activity is finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.userExists()) {
                    goToMainActivity();
                } else {
                    new Handler().postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showAgeGate() {
        mLoadingLayout.setVisibility(View.GONE);
        mAgeGateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setName(String name) {
        etName.setText(name);
    }

    @Override
    public void setGender(String gender) {
        rbFemale.setChecked("female".equals(gender));
        // Any value other than "female", null included, checks the male button.
        rbMale.setChecked(!"female".equals(gender));
    }

    @Override
    public void setAge(int age) {
        etAge.setText(String.valueOf(age));
    }

    @Override
    public ImageView getPhotoImageView() {
        return ivPhoto;
    }

    @Override
    public void goToMainActivity() {
        // Keeps MainActivity from being started twice.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
