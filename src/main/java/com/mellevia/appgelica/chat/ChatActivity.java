/*
 * Shows a conversation with one other user. onCreate reads that user from the intent, fills the
 * header with name, status and photo, creates a ChatPresenter and, when the device is online, asks
 * it for the thread's messages. The presenter calls back through the ChatContract.View methods:
 * showChatMessages replaces and sorts the adapter's list, and showBlockStatus switches the block
 * and unblock menu items. Send, delete, block, unblock and back all go through the presenter or
 * finish the screen. onDestroy stops the presenter.
 */
package com.mellevia.appgelica.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends AppCompatActivity implements ChatContract.View {
    @BindView(R.id.chat_other_photo) CircleImageView ivOtherPhoto;
    @BindView(R.id.chat_other_name) TextView tvOtherName;
    @BindView(R.id.chat_other_active) TextView tvOtherActive;
    @BindView(R.id.chat_list) RecyclerView rvMessages;
    @BindView(R.id.chat_send) ImageView ivSend;
    @BindView(R.id.chat_input) EditText etMessageInput;

    private ChatContract.Presenter mPresenter;
    private UserL mReceiver;
    private MessageAdapter mMessageAdapter;
    SharedPreferences sharedPreferences;
    MenuItem miBlock, miUnblock;


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ChatActivity.class.getName());
        // The saved language is applied before super.onStart, so the screen starts with that
        // locale.
        Utility.applyLanguageSetting(this);
        super.onStart();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(ChatActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");


        // Binding has to come after setContentView, because it looks up the annotated views in
        // that layout.
        ButterKnife.bind(this);

        setPresenter(new ChatPresenter(this, this));
        sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The activity must be started with a Parcelable "receiver" extra. If the intent has no
        // extras, getExtras returns null and this line throws a NullPointerException.
        mReceiver = getIntent().getExtras().getParcelable("receiver");

        // A remote id of 0 is replaced with the local id. The photo download, message loading and
        // sending all use getRemoteId, so they get a usable id.
        if (mReceiver.getRemoteId() == 0) {
            // mReceiver incomplete
            mReceiver.setRemoteId(mReceiver.getId());
        }
        Log.d("ChatActivity", "mReceiver: " + mReceiver.toString());

        tvOtherName.setText(mReceiver.getName());

        // Online value 1 shows "online" in green. Otherwise the last-seen text gets a prefix
        // chosen by language and gender: language "br" with gender "male" gives "ativo ", "br"
        // with any other gender gives "ativa ", and any other language, including the default
        // "us", gives "active ".
        if (mReceiver.getOnline() == 1) {
            tvOtherActive.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dull_green, null));
            tvOtherActive.setText("online");
        } else {
            String language = sharedPreferences.getString("language", "us");
            tvOtherActive.setText(
                    (language.equals("br")?(mReceiver.getGender().equals("male")?"ativo ":"ativa "):"active ") +
                            mReceiver.getLastSeen());
        }

        new DownloadPictureTask(this, mReceiver.getRemoteId(), 0, ivOtherPhoto)
                .execute();

        mPresenter.start();


        // The adapter starts with an empty list, so the RecyclerView can be set up before messages
        // arrive. showChatMessages swaps in the real list later.
        mMessageAdapter = new MessageAdapter(this, new ArrayList<ChatMessage>(), mReceiver);

        // When offline, no load is requested and the list stays empty.
        if(Utility.isInternetOn(this)) {
            mPresenter.loadChatMessages(mReceiver.getRemoteId());
        }

        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setAdapter(mMessageAdapter);

        // scroll the chat_list to last message
        rvMessages.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The size check means the scroll below never asks for position -1 on an empty
                // list.
                if (mMessageAdapter.mDataset.size() > 0) {
                    // The bottom edge only moves up when the list gets shorter, for example when
                    // the keyboard opens and bottom goes from 1800 to 1100. Scrolling to the last
                    // item then keeps the newest message in view.
                    if (bottom < oldBottom) {
                        rvMessages.smoothScrollToPosition(mMessageAdapter.mDataset.size() - 1);
                    }
                }
            }
        });


        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only users with the "hasPhoto" preference set can send. Everyone else gets a
                // toast and nothing is sent.
                boolean hasPhoto = getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("hasPhoto", false);
                if(hasPhoto) {
                    // Text that is empty or only whitespace is ignored. Other text is sent as
                    // typed, without trimming.
                    if (!etMessageInput.getText().toString().trim().isEmpty()) {
                        mPresenter.sendMessage(mReceiver.getRemoteId(), etMessageInput.getText().toString());
                        // After a message is sent, the screen closes.
                        goToMainActivity();
                    }
                } else {
                    Utility.showToast(ChatActivity.this, getString(R.string.put_a_photo_to_see_photos), Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // These items are kept so setBlockedIconsStatus can show or hide them. That method only
        // works after the menu has been created.
        miBlock = menu.findItem(R.id.action_block);
        miUnblock = menu.findItem(R.id.action_unblock);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true at once and closes the screen. Delete, block and unblock fall through
        // to super after calling the presenter.
        if(item.getItemId() == android.R.id.home) {
            goToMainActivity();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            mPresenter.deleteThread();
        } else if (item.getItemId() == R.id.action_block) {
            mPresenter.setUserBlockedStatus(mReceiver, true);
        } else if (item.getItemId() == R.id.action_unblock) {
            mPresenter.setUserBlockedStatus(mReceiver, false);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showBlockStatus() {
        Log.d("ChatActivity", "receiver id: " + mReceiver.getId());
        Log.d("ChatActivity", "receiver: " + mReceiver.toString());
        Log.d("ChatActivity", "is receiver blocked? " + mPresenter.isUserBlocked(mReceiver));
        // The presenter is asked a second time here, and its answer decides which of the two menu
        // items is visible.
        setBlockedIconsStatus(mPresenter.isUserBlocked(mReceiver));
    }


    @Override
    public void setBlockedIconsStatus(boolean status) {
        // Exactly one item is visible at a time: a blocked user shows unblock, an unblocked user
        // shows block.
        miBlock.setVisible(!status);
        miUnblock.setVisible(status);
    }


    @Override
    public void setProgressBarStatus(boolean status) {
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ChatActivity.class.getName());
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity is torn down, which ends the live updates
        // that loadChatMessages started.
        mPresenter.stop();
        super.onDestroy();
    }


    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }


    @Override
    public void showChatMessages(final ArrayList<ChatMessage> chatMessages) {
        // The adapter's list is replaced, not merged, and then sorted before the RecyclerView is
        // told to redraw.
        mMessageAdapter.mDataset = chatMessages;

        mMessageAdapter.sortMessages();

        mMessageAdapter.notifyDataSetChanged();

        // The scroll waits 200 ms so the RecyclerView has time to lay out the new items. With 5
        // messages it scrolls to position 4.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvMessages.scrollToPosition(chatMessages.size() - 1);
            }
        }, 200);
    }


    @Override
    public void goToMainActivity() {
        // Finishing returns the user to whichever activity is below this one in the back stack.
        finish();
    }



}
