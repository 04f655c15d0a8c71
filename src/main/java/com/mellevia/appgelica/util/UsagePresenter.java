package com.mellevia.appgelica.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.applications.ApplicationFilterType;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationsService;
import com.mellevia.appgelica.model.application.DatingDiscoverData;
import com.mellevia.appgelica.model.application.DiscoverData;
import com.mellevia.appgelica.model.application.RawDiscoverData;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.usage.UsagesService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.trends.DateFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the trends, discover and profile presenters share: the device's app usage, read from
 * UsageStats into one Usage row per app and day and kept in step with the backend, the user's apps
 * and their groups (1 fun, 2 other), and the discover feed of who uses which app.
 */
public abstract class UsagePresenter {

    private static final String TAG = "UsagePresenter";
    private static final int GAMES_CATEGORY = 36;

    /** The user's apps as the backend has them. */
    public static List<UserApplication> sUserApplications;
    /** Seconds spent in the apps of the period shown. */
    public static int sTotalTimeSpent;

    protected final Context mContext;
    protected final SharedPreferences mSharedPreferences;
    private final UsagesService mUsagesService;
    private final ApplicationsService mApplicationsService;
    private final UserApplicationsService mUserApplicationsService;
    private final UsersService mUsersService;

    protected UsagePresenter(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        mUsagesService = RetrofitClient.getInstance().create(UsagesService.class);
        mApplicationsService = RetrofitClient.getInstance().create(ApplicationsService.class);
        mUserApplicationsService = RetrofitClient.getInstance().create(UserApplicationsService.class);
        mUsersService = RetrofitClient.getInstance().create(UsersService.class);
    }

    /** The usages are read and stored; the view shows them. */
    protected abstract void onUsagesLoaded();

    /** An app that the user hadn't had before. */
    protected abstract void onNewApplication(Application application);

    /** The discover feed is built. */
    protected void onDiscoverData(List<Object> data) {
    }

    private String deviceId() {
        String deviceId = mSharedPreferences.getString("deviceId", "");
        return deviceId.isEmpty()
                ? Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId;
    }

    private static long userId() {
        return MainActivity.sUser == null ? 0 : MainActivity.sUser.getRemoteId();
    }

    /** Loads the user's apps from the backend, then the usages. */
    public void start() {
        loadUserApplications();
        loadUsages();
    }

    protected void loadUserApplications() {
        if (userId() != 0) {
            mUserApplicationsService.getUserApplications(SessionUtils.getInstance().getHeaders(), userId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UserApplication>>() {
                        @Override
                        public void accept(List<UserApplication> userApplications) throws Exception {
                            sUserApplications = userApplications;
                        }
                    }, logError("user applications"));
        }
    }

    /** Reads the UsageStats of each day of this month into Usage rows. */
    public void loadUsages() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        ArrayList<Usage> usages = new ArrayList<>();
        while (day.getTimeInMillis() <= now) {
            long start = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            getAndStoreUsagesFromUsageStats(usages,
                    usageStatsManager.queryAndAggregateUsageStats(start, Math.min(day.getTimeInMillis() - 1, now)), start);
        }
        onUsagesLoaded();
    }

    /**
     * Stores a Usage of the day that starts at dayStart for each app used then, or updates its
     * time, and adds it to usages.
     */
    public void getAndStoreUsagesFromUsageStats(ArrayList<Usage> usages, Map<String, UsageStats> stats, long dayStart) {
        String day = Utility.dateToDbString(new Date(dayStart));
        String deviceId = deviceId();
        for (UsageStats stat : stats.values()) {
            int seconds = (int) (stat.getTotalTimeInForeground() / 1000);
            if (seconds <= 0) {
                continue;
            }
            List<Usage> stored = Usage.find(Usage.class, "device_id = ? and application_package = ? and day = ?",
                    deviceId, stat.getPackageName(), day);
            Usage usage = stored.isEmpty() ? new Usage(deviceId, stat.getPackageName(), day, seconds) : stored.get(0);
            usage.setDuration(seconds);
            usage.save();
            usages.add(usage);
        }
    }

    /**
     * The usages of the period, one per app: today's rows, or the sums of this month's or of all
     * days.
     */
    public ArrayList<Usage> getUsageDataOfDateFilter(DateFilter dateFilter) {
        String today = Utility.dateToDbString(Utility.now());
        String deviceId = deviceId();
        Map<String, List<Usage>> byApp = new LinkedHashMap<>();
        for (Usage usage : Usage.find(Usage.class, "device_id = ?", deviceId)) {
            boolean inPeriod = dateFilter == DateFilter.ALL
                    || (dateFilter == DateFilter.MONTH && usage.getDay().startsWith(today.substring(0, 7)))
                    || usage.getDay().equals(today);
            if (inPeriod) {
                if (!byApp.containsKey(usage.getApplicationPackage())) {
                    byApp.put(usage.getApplicationPackage(), new ArrayList<Usage>());
                }
                byApp.get(usage.getApplicationPackage()).add(usage);
            }
        }
        ArrayList<Usage> result = new ArrayList<>();
        for (List<Usage> rows : byApp.values()) {
            if (rows.size() == 1) {
                result.add(rows.get(0));
            } else {
                int seconds = 0;
                for (Usage row : rows) {
                    seconds += row.getDuration();
                }
                result.add(new Usage(deviceId, rows.get(0).getApplicationPackage(), today, seconds));
            }
        }
        return result;
    }

    /** Longest time first. */
    public void orderDataByTimeSpent(ArrayList<Usage> usages) {
        Collections.sort(usages, new Comparator<Usage>() {
            @Override
            public int compare(Usage usage1, Usage usage2) {
                return usage2.getDuration() - usage1.getDuration();
            }
        });
    }

    /**
     * Sends a stored usage to the backend: new there, or with its time brought up to date. The
     * sums of several days aren't rows and aren't sent.
     */
    public void checkUsage(final Usage usage) {
        if (usage.getId() == null) {
            return;
        }
        mUsagesService.getUsage(SessionUtils.getInstance().getHeaders(), usage.getDeviceId(), usage.getApplicationPackage(), usage.getDay())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Usage>() {
                    @Override
                    public void accept(Usage remote) throws Exception {
                        usage.setRemoteId(remote.getId());
                        usage.save();
                        if (!remote.getDuration().equals(usage.getDuration())) {
                            updateUsage(usage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        storeUsage(usage);
                    }
                });
    }

    public void storeUsage(final Usage usage) {
        mUsagesService.storeUsage(SessionUtils.getInstance().getHeaders(), usage.getDeviceId(), usage.getApplicationPackage(),
                usage.getDay(), usage.getDuration(), usage.getCreatedAt(), usage.getUpdatedAt())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Usage>() {
                    @Override
                    public void accept(Usage remote) throws Exception {
                        usage.setRemoteId(remote.getId());
                        usage.save();
                    }
                }, logError("usage store"));
    }

    public void updateUsage(Usage usage) {
        mUsagesService.updateUsage(SessionUtils.getInstance().getHeaders(), usage.getRemoteId(), usage.getDuration())
                .enqueue(logResponse("usage update"));
    }

    /** Checks each app of the period against the catalog, once per start of the screen. */
    public void startCheckingApplications(DateFilter dateFilter) {
        for (Usage usage : getUsageDataOfDateFilter(dateFilter)) {
            checkApplication(usage.getApplicationPackage());
        }
        MainActivity.sCheckedApps = true;
    }

    /** Keeps a catalog app locally and checks that the user has it. */
    public void checkApplication(final String packageName) {
        mApplicationsService.getApplication(SessionUtils.getInstance().getHeaders(), packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Application>() {
                    @Override
                    public void accept(Application application) throws Exception {
                        if (Application.find(Application.class, "package_name = ?", packageName).isEmpty()) {
                            application.setId(null);
                            application.save();
                        }
                        checkUserApplication(packageName, getCategoryId(packageName));
                    }
                }, logError("application " + packageName));
    }

    /**
     * An app of the catalog that the user doesn't have yet joins the user's apps, in the group of
     * its category.
     */
    public void checkUserApplication(String packageName, long categoryId) {
        if (userId() == 0 || !UserApplication.find(UserApplication.class, "application_package = ?", packageName).isEmpty()) {
            return;
        }
        if (sUserApplications != null) {
            for (UserApplication userApplication : sUserApplications) {
                if (userApplication.getApplicationPackage().equals(packageName)) {
                    return;
                }
            }
        }
        storeUserApplication(new UserApplication(userId(), packageName, Utility.getGroupFromCategory(categoryId)));
    }

    public void storeUserApplication(final UserApplication userApplication) {
        userApplication.save();
        mUserApplicationsService.storeUserApplication(SessionUtils.getInstance().getHeaders(), userApplication.getUserId(),
                userApplication.getApplicationPackage(), userApplication.getGroupId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserApplication>() {
                    @Override
                    public void accept(UserApplication stored) throws Exception {
                        if (sUserApplications != null) {
                            sUserApplications.add(stored);
                        }
                        List<Application> applications = Application.find(Application.class, "package_name = ?",
                                userApplication.getApplicationPackage());
                        if (!applications.isEmpty()) {
                            onNewApplication(applications.get(0));
                        }
                    }
                }, logError("user application store"));
    }

    /** Tells the backend when the app was last used. */
    public void updateLastTimeUsed(String packageName, long lastTimeUsed) {
        List<UserApplication> stored = UserApplication.find(UserApplication.class, "application_package = ?", packageName);
        if (userId() == 0 || stored.isEmpty()) {
            return;
        }
        mUserApplicationsService.updateUserApplication(SessionUtils.getInstance().getHeaders(), userId(), packageName,
                stored.get(0).getGroupId(), Utility.dateTimeToDbString(new Date(lastTimeUsed)))
                .enqueue(logResponse("last time used update"));
    }

    /** The catalog category of a local app, 0 when unknown. */
    public long getCategoryId(String packageName) {
        List<Application> applications = Application.find(Application.class, "package_name = ?", packageName);
        return applications.isEmpty() || applications.get(0).getCategoryId() == null ? 0 : applications.get(0).getCategoryId();
    }

    /**
     * The feed: with the dating filter the most used dating apps; otherwise random people with an
     * app they use, within the age range, gender and (games) category of the filters.
     */
    public void loadDiscoverData(final ArrayList<ApplicationFilter> filters) {
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                emitter.onNext(discoverData(filters));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> data) throws Exception {
                        onDiscoverData(data);
                    }
                }, logError("discover data"));
    }

    private List<Object> discoverData(List<ApplicationFilter> filters) {
        int from = 18;
        int to = 99;
        String gender = null;
        int category = 0;
        for (ApplicationFilter filter : filters) {
            if (filter.getType() == ApplicationFilterType.DATING) {
                List<DatingDiscoverData> dating = DatingDiscoverData.listAll(DatingDiscoverData.class);
                Collections.sort(dating, new Comparator<DatingDiscoverData>() {
                    @Override
                    public int compare(DatingDiscoverData data1, DatingDiscoverData data2) {
                        return data2.getUsers() - data1.getUsers();
                    }
                });
                return new ArrayList<Object>(dating);
            } else if (filter.getType() == ApplicationFilterType.GAMES) {
                category = GAMES_CATEGORY;
            } else if (filter.getType() == ApplicationFilterType.AGE) {
                from = Integer.parseInt(filter.getParams().get(0));
                to = Integer.parseInt(filter.getParams().get(1));
            } else if (filter.getType() == ApplicationFilterType.GENDER) {
                gender = filter.getParams().get(0);
            }
        }
        List<Object> data = new ArrayList<>();
        for (RawDiscoverData raw : mUserApplicationsService.getRandomUsages(SessionUtils.getInstance().getHeaders(),
                from, to, gender, category).blockingFirst()) {
            if (raw.getUserId() == userId()) {
                continue;
            }
            try {
                List<UserL> users = UserL.find(UserL.class, "remote_id = ?", "" + raw.getUserId());
                UserL user = users.isEmpty() ? null : users.get(0);
                if (user == null) {
                    user = mUsersService.getUser(SessionUtils.getInstance().getHeaders(), raw.getUserId()).blockingFirst();
                    user.setRemoteId(user.getId());
                }
                List<Application> applications = Application.find(Application.class, "package_name = ?", raw.getApplicationPackage());
                Application application = applications.isEmpty()
                        ? mApplicationsService.getApplication(SessionUtils.getInstance().getHeaders(), raw.getApplicationPackage()).blockingFirst()
                        : applications.get(0);
                data.add(new DiscoverData(user, application));
            } catch (RuntimeException e) {
                Log.e(TAG, "discover row of user " + raw.getUserId() + " left out: " + e.getMessage());
            }
        }
        return data;
    }

    private static Consumer<Throwable> logError(final String what) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, what + " error: " + throwable.getMessage());
            }
        };
    }

    private static Callback<ResponseBody> logResponse(final String what) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, what + ": " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, what + " error: " + t.getMessage());
            }
        };
    }
}
