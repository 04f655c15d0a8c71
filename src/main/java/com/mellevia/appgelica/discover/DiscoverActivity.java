package com.mellevia.appgelica.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Discover feed. Its static members hold what the people and chat screens share: users
 * online and around, and the conversation list (each partner with the newest message).
 */
public class DiscoverActivity extends AppCompatActivity {

    public static UserL sUser;
    public static boolean sCheckedApps;
    public static DatabaseReference sStatsProfileRef = MainActivity.sStatsProfileRef;
    public static DatabaseReference sUsagePermissionRef = MainActivity.sUsagePermissionRef;

    public static Map<String, Bitmap> sUsersImages;
    public static Map<String, String> sUsersImagesUrls = new HashMap<>();
    public static ArrayList<UserL> sUsersOnline = new ArrayList<>();
    public static List<UserL> sUsersAround = new ArrayList<>();

    public static List<UserL> sChatUsers = new ArrayList<>();
    public static Map<String, ChatMessage> sLastMessages = new HashMap<>();
    public static boolean sSenderMessagesLoaded;
    public static boolean sReceiverMessagesLoaded;

    RelativeLayout rootLayout;
    RelativeLayout innerLayout;
    RelativeLayout welcomeLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvExplanation;
    RecyclerView recyclerView;
    FloatingActionButton fabOnlineUsers;
    FloatingActionButton fabChat;
    FloatingActionButton fabFilters;
    RelativeLayout filtersContainer;
    LinearLayout filtersLayout;
    LinearLayout llCategories;
    ImageView ivGames;
    ImageView ivDating;
    LinearLayout llGenders;
    ImageView ivMale;
    ImageView ivFemale;
    LinearLayout llAge;
    LinearLayout llAges;
    EditText etAgeFrom;
    EditText etAgeTo;
    ImageView ivAgeConfirm;
    ImageView filterBtnClose;

    /**
     * Records an event of the current user, as MainActivity.sendEvent does.
     */
    public static void sendEvent(Context context, int eventId) {
        MainActivity.sendEvent(context, eventId);
    }

    /**
     * Adds one to the counter stored at the reference, as MainActivity.incrementStat does.
     */
    public static void incrementStat(DatabaseReference statRef) {
        MainActivity.incrementStat(statRef);
    }
}
