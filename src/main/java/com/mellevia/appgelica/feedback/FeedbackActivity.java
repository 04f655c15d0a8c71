/*
 * Runs the feedback screen: a list of past messages, a text box with a send button, and a spinner,
 * acting as the view side of the feedback contract. onCreate binds the views, attaches an empty
 * adapter and creates the presenter. onResume calls the presenter's start, which prepares the API
 * service and auth headers and then loads messages into showFeedbackMessages. The send button
 * builds a FeedbackMessage from stored preferences and hands it to the presenter. sendFeedback
 * relies on the service and headers that start sets up, so a send only works once onResume has
 * run.
 */
package com.mellevia.appgelica.feedback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.feedback.FeedbackMessage;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

/**
 * Shows the list of feedback messages sent by the user and their responses.
 */

public class FeedbackActivity extends AppCompatActivity implements FeedbackContract.View {

    private FeedbackAdapter mFeedbackAdapter;
    private FeedbackContract.Presenter mPresenter;
    /**
     * This is only the adapter's first list. showFeedbackMessages later swaps in new lists through
     * setDataset, so after that this field no longer matches what is on screen.
     */
    private ArrayList<FeedbackMessage> mFeedbackMessages;
    private SharedPreferences sharedPreferences;

    @BindView(R.id.feedback_list) RecyclerView mRecyclerView;
    @BindView(R.id.feedback_send) ImageView btnSendFeedback;
    @BindView(R.id.feedback_input) EditText etMessageInput;
    @BindView(R.id.feedback_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onStart() {
        // Records this activity's start time under its class name, then applies the saved language
        // before the superclass onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.feedback.FeedbackActivity");
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.feedback.FeedbackActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_new);

        Toolbar toolbar = findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before. Enabling home-as-up sends the toolbar arrow to onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Remove activity title.
        setTitle("");

        // Bind UI elements with butterknife.
        ButterKnife.bind(this);

        // Turns off the pull gesture, so the user cannot start a refresh; the spinner changes only
        // through setProgressStatus.
        swipeRefreshLayout.setEnabled(false);

        // Get shared preferences object.
        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);

        // Send the typed message as feedback, if it is not empty and there is internet.
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty, but the text sent on the following lines
                // is the untrimmed original.
                if (!etMessageInput.getText().toString().trim().isEmpty()) {
                    if (Utility.isInternetOn(FeedbackActivity.this)) {
                        // The user id falls back to 0 when "remoteUserId" is unset. The language
                        // id is 1 for "br" and 2 for any other value, so "en" gives 2; an unset
                        // language defaults to "br" and gives 1.
                        FeedbackMessage feedbackMessage = new FeedbackMessage(
                                sharedPreferences.getLong("remoteUserId", 0),
                                sharedPreferences.getString("language", "br").equals("br") ? 1L : 2L,
                                etMessageInput.getText().toString());
                        // Sending is asynchronous. The box is cleared and the thanks toast appears
                        // at once, before the server replies; a later failure shows its own toast
                        // from the presenter.
                        mPresenter.sendFeedback(feedbackMessage);
                        etMessageInput.setText("");
                        etMessageInput.clearFocus();
                        Utility.hideKeyboard(FeedbackActivity.this);
                        Utility.showToast(FeedbackActivity.this, getString(R.string.feedback_thanks), Toast.LENGTH_LONG);
                    } else {
                        Utility.showToast(FeedbackActivity.this, "You need internet to send us your feedback.", Toast.LENGTH_SHORT);
                    }
                } else {
                    Utility.showToast(FeedbackActivity.this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT);
                }
            }
        });

        // Set mFeedbackMessages array list and instantiate FeedbackAdapter object for the RecyclerView.
        mFeedbackMessages = new ArrayList<>();
        // Starting with an empty list lets the RecyclerView be wired up before any data arrives.
        mFeedbackAdapter = new FeedbackAdapter(this, mFeedbackMessages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mFeedbackAdapter);

        // The presenter is created here but does no work until start runs in onResume.
        setPresenter(new FeedbackPresenter(this, this));
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.feedback.FeedbackActivity");
        super.onResume();
        // start runs on every resume, so each return to this screen rebuilds the service and
        // headers and reloads the messages.
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow simply closes this activity and returns to whatever is below it on the
            // back stack.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the view's presenter to {@code presenter}.
     *
     * @param presenter the presenter
     */
    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        // A null presenter throws at once, instead of failing later at the first presenter call.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Display message list.
     *
     * @param messages the messages to display.
     */
    @Override
    public void showFeedbackMessages(ArrayList<FeedbackMessage> messages) {
        // The presenter calls this twice per load: first with the local list, then with the server
        // list. Each call replaces the adapter's whole list and redraws every row, then scrolls to
        // the last entry so the newest message is visible.
        mFeedbackAdapter.setDataset(messages);
        mFeedbackAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(messages.size() - 1);
    }

    /**
     * Sets progress animation on or off.
     *
     * @param progressStatus whether the progress animation is on or not.
     */
    @Override
    public void setProgressStatus(boolean progressStatus) {
        // The presenter turns this on before each network call and off in both its success and
        // error handlers.
        swipeRefreshLayout.setRefreshing(progressStatus);
    }

}
