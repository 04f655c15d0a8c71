/*
 * Static helpers shared across the app: date formatting and parsing in fixed patterns, reverse
 * geocoding of coordinates, a compact duration formatter, and keyboard, toast, connectivity and
 * GPS prompts. It also holds locale switching, package and usage-permission checks, and fetching
 * an auth token. Several helpers read or write the "preferences" SharedPreferences file under the
 * keys "language", "deviceId", "token" and "token_expires_at", so they share state with each other
 * and with other classes using that file. Each date helper builds a new SimpleDateFormat per call
 * from the pattern constants; most use the current configuration locale.
 */
package com.mellevia.appgelica.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.AuthResponse;
import com.mellevia.appgelica.model.AuthService;
import com.mellevia.appgelica.model.application.Application;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utility {
    /**
     * Display date pattern; getDateTimestamp also uses it to drop the time of day.
     */
    private static final String dateFormat = "MM/dd/yy";
    private static final String dbDateFormat = "yyyy-MM-dd";
    private static final String dateTimeFormat = "d MMMM HH:mm";
    private static final String dbDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

    private boolean isAgeGateBeingShown;

    /**
     * Returns the current language ID (1 for Portuguese, 2 for English).
     * */
    public static long getLanguageId (Context context){
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String language = sp.getString("language", "us");

        // Only "br" maps to 1; the default "us" and any other stored value give 2.
        if(language.equals("br")){
            return 1;
        }
        else{
            return 2;
        }
    }

    /**
     * Truncates to midnight by formatting with the MM/dd/yy pattern and parsing the text back,
     * both in the default time zone: 14:30 on some day becomes 00:00 of that day. The two-digit
     * year is parsed into the window from 80 years before to 20 years after now, so dates outside
     * it come back in another century.
     */
    public static long getDateTimestamp(Context context, Date date){

        String dateString = dateToString(context, date);
        Date dateWithoutTime = stringToDate(context, dateString);

        Timestamp dateTimestamp = new Timestamp(dateWithoutTime.getTime());

        return dateTimestamp.getTime();
    }

    /**
     * Wrapping the value in a Timestamp does not change it; the result equals date.getTime(),
     * milliseconds since the epoch.
     */
    public static long getDateTimeTimestamp(Date date){

        Timestamp dateTimestamp = new Timestamp(date.getTime());
        return dateTimestamp.getTime();
    }

    public static String dateToString(Context context, Date date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                dateFormat, context.getResources().getConfiguration().locale);

        return dateFormatter.format(date);

    }

    public static String dateTimeToString(Context context, Date date) {
        DateFormat dateFormatter = new SimpleDateFormat(
                dateTimeFormat, context.getResources().getConfiguration().locale);

        return dateFormatter.format(date);

    }

    /**
     * Returns null when the text does not match MM/dd/yy, so callers must check before using the
     * result.
     */
    public static Date stringToDate(Context context, String date){
        DateFormat dateFormatter = new SimpleDateFormat(
                dateFormat, context.getResources().getConfiguration().locale);

        try {
            return dateFormatter.parse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the yyyy-MM-dd form; returns null on a mismatch.
     */
    public static Date dbStringToDate(Context context, String date){
        DateFormat dateFormatter = new SimpleDateFormat(
                dbDateFormat, context.getResources().getConfiguration().locale);

        try {
            return dateFormatter.parse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date dbStringToDateTime(Context context, String date){
        DateFormat dateFormatter = new SimpleDateFormat(
                dbDateTimeFormat, context.getResources().getConfiguration().locale);

        try {
            return dateFormatter.parse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same pattern as dbStringToDateTime, so the two methods accept identical input and
     * give identical results.
     */
    public static Date stringToDateTime(Context context, String dateTime){
        DateFormat dateTimeFormatter = new SimpleDateFormat(
                dbDateTimeFormat, context.getResources().getConfiguration().locale);

        try {
            return dateTimeFormatter.parse(dateTime);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the default locale rather than the configuration locale used by the display helpers.
     */
    public static String dateToDbString(Date date){
        DateFormat df = new SimpleDateFormat(dbDateFormat);
        return df.format(date);
    }

    public static String dateTimeToDbString(Date time){
        DateFormat df = new SimpleDateFormat(dbDateTimeFormat);
        return df.format(time);
    }

    /**
     * Returns the city corresponding to the received coordinates. Returns an empty string if
     * the city was not found.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     * @param context A reference to the current context.
     * @return The city corresponding to the received coordinates.
     */
    public static String getCityFromLocation (double latitude, double longitude, Context context){
        // Only the first geocoder match is used, and the call blocks the calling thread while the
        // lookup runs. Any exception, including an unavailable geocoding service, falls through to
        // the empty string. A match without a locality yields null rather than "".
        Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses!= null && addresses.size()>0) {
                return addresses.get(0).getLocality();
            }

        } catch (Exception e) {
            Log.e("Geocoding", "Unable connect to Geocoder", e);
        }

        return "";
    }


    /**
     * Returns the state corresponding to the received coordinates. Returns an empty string
     * if the state was not found.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     * @param context A reference to the current context.
     * @return The state corresponding to the received coordinates.
     */
    public static String getStateFromLocation (double latitude, double longitude, Context context){
        // Follows the same steps as getCityFromLocation, but reads the administrative area of the
        // first match.
        Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses!= null && addresses.size()>0) {
                return addresses.get(0).getAdminArea();
            }

        } catch (Exception e) {
            Log.e("Geocoding", "Unable connect to Geocoder", e);
        }

        return "";
    }

    /**
     * Returns the country corresponding to the received coordinates. Returns an empty string
     * if the country was not found.
     *
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     * @param context A reference to the current context.
     * @return The country corresponding to the received coordinates.
     */
    public static String getCountryFromLocation (double latitude, double longitude, Context context) {
        // The fixed English locale makes country names come back in English whatever the app
        // language is.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses!= null && addresses.size()>0) {
                return addresses.get(0).getCountryName();
            }

        } catch (Exception e) {
            Log.e("Geocoding", "Unable connect to Geocoder", e);
        }

        return "";
    }

    /**
     * Receives time in seconds and returns a string formatted like the examples below.
     *
     * Examples:
     * 4.5 days
     * 3 hrs
     * 35 min
     * 22.0 sec
     *
     * @param seconds The time in seconds.
     * @return A formatted string corresponding to seconds.
     */
    public static String stringFromSeconds(float seconds){
        // Thresholds are in minutes. At 6000 or more the result is days with one decimal (360000 s
        // → 6000 min → 6000/1440 ≈ 4.17 → "4.2 days"). At 60 or more it is whole hours, rounded
        // half up (5400 s → 90 min → 1.5 → "2 hrs"). Below 1 it is the raw float seconds (30 s →
        // "30.0 sec"). Otherwise it is whole minutes (600 s → "10 min").
        float minutes = seconds/60;

        if (minutes>=6000){
            DecimalFormat df = new DecimalFormat("#0.0");
            String formattedMinutes = df.format(minutes/(24*60.0));
            return formattedMinutes + " days";
        }
        else if (minutes>=60){
            // Multiplying by 100 and dividing by 100.0 cancel out, so this is simply minutes/60.
            return String.format(Locale.US,"%.0f", ((minutes*100)/60)/100.0) + " hrs";
        }
        else if (minutes<1){
            float newSeconds = minutes*60;
            return newSeconds + " sec";
        }
        else{
            return String.format(Locale.US,"%.0f", minutes) + " min";
        }
    }

    public static void hideKeyboard (Activity act){
        Log.d("Utility", "hideKeyboard (activity) called");
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = act.getCurrentFocus();
        // With no focused view, a new unattached View stands in so there is a non-null view to
        // take a window token from.
        if (v == null){
            v = new View(act);
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboard (Context ctx, View v){
        Log.d("Utility", "hideKeyboard (ctx, view) called");

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isGPSOn(Context context){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks if internet connection is on.
     * @param context Application context
     * @return true if internet connection is on, false otherwise.
     */
    public static boolean isInternetOn (Context context){
        // A null context is reported as connected, so callers take the online path instead of
        // failing.
        if (context != null){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A network that is still connecting counts as on.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

            Log.d("Utility", "Is internet ON? " + isConnected);
            return isConnected;
        }
        else {
            return true;
        }
    }

    /**
     * The context must be an Activity, because the delayed show casts it to reach its window.
     */
    public static void showNoInternetDialog (final Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View inflatedLayout = layoutInflater.inflate(R.layout.popup_no_internet, null);

        TextView reconnectBtn = inflatedLayout.findViewById(R.id.no_net_reconnect);

        reconnectBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(goToWifiSettings);
            }
        });

        // A focusable popup can be dismissed by a touch outside it or by Back.
        final PopupWindow popupWindow = new PopupWindow(inflatedLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        // Dismissing the popup while still offline opens a new one, so it keeps returning until
        // connectivity comes back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isInternetOn(context)){
                    showNoInternetDialog(context);
                }
            }
        });

        // The popup is anchored to the activity's window, shown after a short delay. The Handler
        // binds to the calling thread's looper, so this must be called on a thread with a looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0,0); // Calling the popup window
            }
        },500);

    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch; only Yes or No closes it.
     */
    public static void buildAlertMessageNoGps(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it? It is required to personalize your experience.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showToast (Context context, String msg, int duration){
        Toast toast = Toast.makeText(context, msg, duration);
        // The toast is shown near the top, offset 300 pixels down.
        toast.setGravity(Gravity.TOP, 0, 300);
        toast.show();
    }

    /**
     * Updates the language of the application according to an entry in Shared Preferences.
     * @param context
     */
    public static void applyLanguageSetting (Context context){
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String storedLanguage = sp.getString("language", null);
        // When no language was ever stored, the current locale is left as is.
        if (storedLanguage != null){
            changeLocale(context, context.getResources(), storedLanguage);
        }
    }

    /**
     * Changes the app language according to the received String
     */
    public static void changeLocale (Context context, Resources resources, String language){
        Configuration newConfiguration = new Configuration(resources.getConfiguration());
        // Only "us" and "br" change the locale; any other string re-applies the copied
        // configuration unchanged.
        switch (language) {
            case "us":
                newConfiguration.setLocale(Locale.US);
                break;
            case "br":
                newConfiguration.setLocale(new Locale("pt", "BR"));
                break;
        }
        resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());

        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String storedLanguage = sp.getString("language", null);
        // The new language is written only when a value already exists and differs. If nothing was
        // stored before, this call writes nothing, so applyLanguageSetting will not restore the
        // choice later.
        if ( !(storedLanguage == null) && !sp.getString("language", null).equals(language)) {

            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putString("language", language);
            spEdit.apply();
        }
    }

    /**
     * Returns true if the package is installed in the device and false otherwise.
     * @param packageName The package name to check for.
     * @param packageManager The package manager.
     * @return true if the package is installed in the device and false otherwise.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Only whether the lookup succeeds matters; the returned package info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the usage-stats app-op mode for this app. MODE_DEFAULT defers to the
     * PACKAGE_USAGE_STATS permission check; any other mode counts as granted only when it is
     * MODE_ALLOWED, so MODE_IGNORED or MODE_ERRORED give false.
     */
    public static boolean usagePermissionIsGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        boolean granted;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return granted;
    }

    /**
     * Requests a token for this device asynchronously and returns before the response arrives. A
     * later success writes "token" and "token_expires_at" on the main thread, while a failure is
     * only logged and leaves any earlier token in place. When offline, it shows a toast and sends
     * nothing.
     */
    public static void getAuthToken(Context context){

        if (isInternetOn(context)){
            final SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

            String deviceId = sp.getString("deviceId", "");
            Log.d("Utility", "deviceId in SP: " + deviceId);

            // In case the deviceId was not stored in SharedPreferences earlier
            if (deviceId.equals("")){
                Log.d("Utility", "rewriting deviceId in SP");
                SharedPreferences.Editor spe = sp.edit();
                spe.putString("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                spe.apply();

                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Bodies are not logged, since the response carries the access token
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // A new client and Retrofit instance are built on every call, pointed at
            // ActivityUtils.API_URL with Gson conversion and RxJava 2 call adaptation.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .baseUrl(ActivityUtils.API_URL)
                    .build();

            AuthService authService = retrofit.create(AuthService.class);

            authService.getToken(deviceId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AuthResponse>() {
                        @Override
                        public void accept(@NonNull AuthResponse response) throws Exception {

                            Log.d("Utility", "Response: " + response.toString());

                            String access_token = response.getAccessToken();
                            // With the clock at 1,000,000 s and expires_in of 3600,
                            // token_expires_at becomes 1,003,600.
                            int expires_in = response.getExpiresIn();

                            SharedPreferences.Editor spe = sp.edit();
                            spe.putString("token", access_token);
                            // expires_in is a duration in seconds; the deadline in seconds is stored
                            spe.putInt("token_expires_at", (int) (System.currentTimeMillis() / 1000) + expires_in);
                            spe.apply();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            Log.d("Utility", "get auth token error: " + e.getMessage());
                        }
                    });
        }
        else {
            showToast(context, "Can't update token without internet connection.", Toast.LENGTH_SHORT);
            Log.d("Utility", "Can't update token without internet connection.");
        }

    }

    public static Date now(){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("America/Recife");
        cal.setTimeZone(tz);

        return cal.getTime();
    }

    /**
     * An installed package gives its label. Otherwise the locally stored Application row with a
     * matching package_name supplies the name, and "?" marks a package found in neither place.
     */
    public static String getApplicationNameFromPackage(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            // In case the app is not installed, check if it already exists in database
            List<Application> apps = Application.find(Application.class, "package_name = ?", packageName);
            if (apps.isEmpty()){
                return "?";
            }
            else {
                return apps.get(0).getName();
            }
        }
        final String appName = (String) packageManager.getApplicationLabel(applicationInfo);

        return appName;
    }

    /**
     * The eight listed category ids map to group 1 and every other id to group 2. The Long is
     * unboxed for each comparison, so a null category throws NullPointerException.
     */
    public static Long getGroupFromCategory (Long category){
        if (category != 3
                && category != 5
                && category != 7
                && category != 8
                && category != 14
                && category != 16
                && category != 19
                && category != 36){

            return 2L;
        }
        else {
            return 1L;
        }
    }

    /**
     * "name" returns versionName and "code" returns versionCode as text. Any other value logs both
     * and then returns versionName. If the package lookup fails, "" is returned, and a null
     * whatInfo throws NullPointerException.
     */
    public static String getVersionInfo(Context context, String whatInfo) {

        Log.v("Utility", "called getVersionInfo");
        String ver = "";
        int verCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionName;
            verCode = pInfo.versionCode;

            if (whatInfo.equals("name")){
                return ver;
            }
            else if (whatInfo.equals("code")){
                return verCode + "";
            }

            Log.d("Utility", "name: " + ver);
            Log.d("Utility", "code: " + verCode);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utility", e.getMessage());
            e.printStackTrace();
        }

        return ver;
    }

}
