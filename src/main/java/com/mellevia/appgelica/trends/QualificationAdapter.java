/*
 * Shows one row per Qualification in the dataset and lets the user rate it on a three-level scale
 * and attach, rename or remove a label. onBindViewHolder passes each record to ViewHolder.bind,
 * which draws the rating button and switches the row between an unlabeled state (spinner plus
 * confirm button) and a labeled state (label name plus config button). bind also wires the row's
 * click handlers. Those handlers reach the server through services held statically on MainActivity
 * and keep MainActivity's shared sLabels, sLabelsMap and sUserQualifications in step, resetting
 * sInterests after changes. All holders share one BottomSheetDialog and its content view, and a
 * successful storeQualification redraws the whole list.
 */
package com.mellevia.appgelica.trends;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.label.Label;
import com.mellevia.appgelica.model.label.LabelQS;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QualificationAdapter extends RecyclerView.Adapter<QualificationAdapter.ViewHolder>
{
    /**
     * Its package name goes with every new qualification sent by storeQualification; updates and
     * deletes use the item's own package instead.
     */
    private ApplicationC mApplication;
    /**
     * The caller's own list object, so the remove option below also shrinks the caller's list.
     */
    private ArrayList<Qualification> mDataset;
    private ArrayList<String> mThisAppsLabels;
    private Context mContext;
    /**
     * Bottom-sheet content holding the three rating buttons. It is re-inflated on every
     * onCreateViewHolder, so it holds the view from the latest call, and every holder uses that
     * one view.
     */
    private View mBsdView;
    /**
     * One dialog for the whole adapter; each rating choice dismisses it.
     */
    BottomSheetDialog bsd;

    /**
     * Creates the shared bottom sheet up front; its content is attached only on the first rating
     * click.
     */
    public QualificationAdapter(Context context, ApplicationC application, ArrayList<Qualification> dataset)
    {
        mContext = context;
        mApplication = application;
        mDataset = dataset;
        bsd = new BottomSheetDialog(context);
        mThisAppsLabels = new ArrayList<>();
    }

    public interface OnItemClickListener
    {
        void onItemClick(Label label, View view);
    }

    @Override
    public QualificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent but not attached, so it has no parent until bsd takes it as
        // content.
        mBsdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_qualifications, parent, false);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task_qualification, parent, false);
        // The holder binds its views at construction; data arrives later through onBindViewHolder.
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.task_q_btn_qualify) FloatingActionButton btnQualify;
        @BindView(R.id.task_q_task) TextView taskName;
        @BindView(R.id.task_q_btn_config) FloatingActionButton btnConfig;
        @BindView(R.id.task_q_select) Spinner taskSelect;
        @BindView(R.id.task_q_btn_confirm) FloatingActionButton btnConfirm;

        public ViewHolder(View itemView)
        {
            super(itemView);
            // Fills the @BindView fields, which must be set before bind() touches any of them.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Redraws one row from item and installs its handlers. Every handler captures item, so
         * changes made through them write into the dataset's own Qualification object.
         */
        public void bind(final Qualification item)
        {
            // Quality ids 1, 2 and 3 pick the red, amber and green icon and tint. Any other value
            // leaves whatever icon and tint the recycled view already had.
            switch (item.getQualityId().intValue())
            {
                case 1:
                    btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.mipmap.ic_sentiment_very_dissatisfied_white_24dp, null));
                    // SRC_IN replaces the colour of the button background with the tint while
                    // keeping its shape.
                    btnQualify.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_red), PorterDuff.Mode.SRC_IN);
                    break;
                case 2:
                    btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.mipmap.ic_sentiment_neutral_white_24dp, null));
                    btnQualify.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_amber), PorterDuff.Mode.SRC_IN);
                    break;
                case 3:
                    btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.mipmap.ic_sentiment_very_satisfied_white_24dp, null));
                    btnQualify.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_green), PorterDuff.Mode.SRC_IN);
                    break;
            }

            // Set label, if none, set default labels
            if (item.getLabelId() == null)
            {
                // An unlabeled row shows the spinner and the confirm button; a labeled one, below,
                // the label name and the config button.
                btnConfig.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);

                taskName.setVisibility(View.GONE);
                taskSelect.setVisibility(View.VISIBLE);

                // Rebuilt on every bind, so it reflects sAppOrUserLabels as that list stands at
                // this moment.
                ArrayList<Label> labels = new ArrayList<>();

                long supportedLanguage;
                // The "language" preference defaults to "us". Only "br" yields 1 and every other
                // value yields 2, e.g. "es" gives 2.
                if (MainActivity.sSharedPreferences.getString("language", "us").equals("br"))
                    supportedLanguage = 1;
                else
                    supportedLanguage = 2;

                // Two placeholder entries head the list, built from the current user, the language
                // and a display name only. The second one is recognised later by its name to open
                // the new-label dialog.
                labels.add(new Label(MainActivity.sUser.getRemoteId(), supportedLanguage, mContext.getString(R.string.no_label)));
                labels.add(new Label(MainActivity.sUser.getRemoteId(), supportedLanguage, mContext.getString(R.string.suggest_label)));

                // Every label in TrendsFragment.sAppOrUserLabels follows, in that list's order,
                // after the two placeholders.
                for (Label l : TrendsFragment.sAppOrUserLabels)
                {
                    Log.d("QualificationAdapter", "label: " + l.getName());
                    labels.add(l);
                }

                // ArrayAdapter renders each entry with toString(), so the spinner text comes from
                // Label.toString().
                final ArrayAdapter<Label> spinnerArrayAdapter =
                        new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, labels);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting a new adapter replaces any entries left from a recycled row.
                taskSelect.setAdapter(spinnerArrayAdapter);
                spinnerArrayAdapter.notifyDataSetChanged();

                // Copied into a final local so the anonymous listeners below can read it.
                final long thisLanguageId = supportedLanguage;

                // Installed on each bind of an unlabeled row, which replaces any listener left
                // from a recycled view.
                taskSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Reads the spinner's current selection, which is the entry at position.
                        Label selected = (Label) taskSelect.getSelectedItem();

                        // Compared by name, so any label whose name equals the suggest string also
                        // opens the dialog instead of being selected.
                        if (selected.getName().equals(mContext.getString(R.string.suggest_label)))
                        {
                            // Create alert dialog to add label
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                            alert.setTitle(R.string.new_label);

                            View popupView = View.inflate(mContext, R.layout.popup_new_task, null);

                            // Suggestions come from MainActivity.sLabels, the full label list, not
                            // only the spinner's entries.
                            ArrayAdapter<Label> adapter =
                                    new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, MainActivity.sLabels);
                            final AutoCompleteTextView input = popupView.findViewById(R.id.popup_new_task_autocomplete);
                            input.setAdapter(adapter);

                            // Focus goes to the text field so typing can start at once.
                            input.requestFocus();

                            alert.setView(popupView);

                            alert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Blank or whitespace-only input closes the dialog with no
                                    // change.
                                    if (!input.getText().toString().trim().isEmpty())
                                    {
                                        // Normalises case by lowercasing everything and then
                                        // capitalising the first character, e.g. "mY TASK" becomes
                                        // "My task".
                                        input.setText(input.getText().toString().toLowerCase());
                                        input.setText(input.getText().toString().substring(0, 1).toUpperCase() +
                                                input.getText().toString().substring(1));

                                        // Carries only the normalised name for the lookup and the
                                        // row text; this object itself is not sent to the server.
                                        Label newLabel = new Label(MainActivity.sUser.getRemoteId(),
                                                thisLanguageId, input.getText().toString());

                                        boolean isALabel = false;
                                        Label thisLabel = null;
                                        // Exact, case-sensitive name match. The first hit supplies
                                        // the id and the Label, so no new label is created.
                                        for (Label l : MainActivity.sLabels)
                                        {
                                            if (l.getName().equals(newLabel.getName()))
                                            {
                                                Log.d("QualificationAdapter", "Label " + l.getName() + " exists.");
                                                isALabel = true;
                                                item.setLabelId(l.getId());
                                                thisLabel = l;
                                                break;
                                            }
                                        }

                                        // Unknown name: the label is created on the server first.
                                        // The rest of the chain waits for the new id, so the user
                                        // link and the qualification are stored only after
                                        // creation succeeds. On error only a log line is written
                                        // and the item's label id is not changed here.
                                        if (!isALabel)
                                        {
                                            // The request runs on a new thread and its result is
                                            // handled on the main thread, where the shared lists
                                            // and the adapter are touched.
                                            MainActivity.sLabelsService.storeLabel(SessionUtils.getInstance().getHeaders(),
                                                    MainActivity.sUser.getRemoteId(), thisLanguageId, input.getText().toString())
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<Label>()
                                                    {
                                                        @Override
                                                        public void accept(@NonNull Label label) throws Exception
                                                        {
                                                            // Order matters: the item needs the new id before
                                                            // storeUserLabel and storeQualification read it.
                                                            item.setLabelId(label.getId());

                                                            // Registered in both shared collections so later
                                                            // lookups by name (sLabels) and by id (sLabelsMap)
                                                            // find it.
                                                            MainActivity.sLabels.add(label);
                                                            MainActivity.sLabelsMap.put(label.getId(), label);

                                                            // The creator of a new label is linked to it
                                                            // directly, without the checkUserLabel round trip
                                                            // used for existing labels.
                                                            storeUserLabel(item.getLabelId());

                                                            storeQualification(item.getQualityId(), item.getLabelId());
                                                        }
                                                    }, new Consumer<Throwable>()
                                                    {
                                                        @Override
                                                        public void accept(@NonNull Throwable throwable) throws Exception
                                                        {
                                                            Log.d("QualificationAdapter", "store label error: " + throwable.getMessage());
                                                        }
                                                    });

                                        } else
                                        {
                                            // Check if user is using this label
                                            checkUserLabel(item.getLabelId());
                                            // Puts the existing label into sLabelsMap under its
                                            // id, so the bind-time lookup and the confirm and
                                            // config handlers can find it.
                                            MainActivity.sLabelsMap.put(item.getLabelId(), thisLabel);

                                            // Store this qualification
                                            storeQualification(item.getQualityId(), item.getLabelId());
                                        }

                                        // The row switches to the labeled state right away, before
                                        // any server call above has answered.
                                        taskName.setText(newLabel.getName());

                                        btnConfig.setVisibility(View.VISIBLE);
                                        btnConfirm.setVisibility(View.GONE);

                                        taskName.setVisibility(View.VISIBLE);
                                        taskSelect.setVisibility(View.GONE);

                                        // Replaced with an empty list after each label change;
                                        // confirm and remove do the same reset.
                                        MainActivity.sInterests = new ArrayList<>();
                                    }
                                }
                            });

                            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            });

                            // While the dialog is open the spinner keeps the suggest entry
                            // selected, and cancel leaves the item's label id as it was.
                            alert.create().show();
                        } else
                        {
                            // Any other entry, placeholders included, copies its id onto the item
                            // and makes sure the user is linked to that label; nothing is stored
                            // until confirm is pressed. The spinner also reports its initial
                            // selection after the adapter is set, so this branch can run before
                            // the user touches it.
                            item.setLabelId(selected.getId());
                            checkUserLabel(item.getLabelId());
                            MainActivity.sInterests = new ArrayList<>();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });

                // Confirm qualification
                btnConfirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Needs a label id from the spinner or the dialog; otherwise a short toast
                        // asks the user to pick one.
                        if (item.getLabelId() == null)
                        {
                            Utility.showToast(mContext, mContext.getString(R.string.define_task), Toast.LENGTH_SHORT);
                        } else
                        {
                            // Looks the label up by id in sLabelsMap to get its name and id.
                            Label thisLabel = MainActivity.sLabelsMap.get(item.getLabelId());
                            taskName.setText(thisLabel.getName());

                            // Creates a new qualification on the server with the item's current
                            // quality id.
                            storeQualification(item.getQualityId(), thisLabel.getId());

                            // Same switch to the labeled state as in the new-label dialog.
                            btnConfig.setVisibility(View.VISIBLE);
                            btnConfirm.setVisibility(View.GONE);

                            taskName.setVisibility(View.VISIBLE);
                            taskSelect.setVisibility(View.GONE);

                            MainActivity.sInterests = new ArrayList<>();
                        }
                    }
                });
            }
            else
            {
                // A row that already has a label shows only its name and the config button.
                btnConfig.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.GONE);

                taskName.setVisibility(View.VISIBLE);
                taskSelect.setVisibility(View.GONE);
            }

            Log.d("QualificationAdapter", "label id: " + item.getLabelId());

            // Empty text when there is no label; otherwise the name from sLabelsMap, e.g. label id
            // 7 shows the name of sLabelsMap.get(7).
            String label = item.getLabelId() == null ? "" :
                    MainActivity.sLabelsMap.get(item.getLabelId()).getName();

            taskName.setText(label);

            // Every click rewires the three shared sheet buttons for this row's item, so the row
            // that last opened the sheet receives the choice.
            btnQualify.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((TextView) mBsdView.findViewById(R.id.dialog_q_question))
                            .setText(mContext.getResources().getString(R.string.dialog_q_question));

                    // Bad, OK and Awesome follow the same steps with quality 1, 2 and 3. Each
                    // updates the server only when the row already has a label, then sets the
                    // item's quality and the row icon locally and closes the sheet.
                    FloatingActionButton btnBad = mBsdView.findViewById(R.id.dialog_q_bad);
                    btnBad.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_red), PorterDuff.Mode.SRC_IN);
                    btnBad.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // An unlabeled row has no server record to update, so the new quality
                            // stays local until confirm stores it through storeQualification.
                            if (item.getLabelId() != null)
                            {
                                MainActivity.sQualificationsService.updateQualification(SessionUtils.getInstance().getHeaders(),
                                        item.getUserId(), item.getApplicationPackage(), 1L, item.getLabelId())
                                        .enqueue(new Callback<ResponseBody>()
                                        {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                            {
                                                if (response.body() != null)
                                                {
                                                    Log.d("QualificationAdapter", "qualification update response: " + response.body());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t)
                                            {
                                                Log.d("QualificationAdapter", "qualification update error: " + t.getMessage());
                                            }
                                        });
                            }

                            // Set locally even when the server call fails or is skipped; a failure
                            // is only logged.
                            item.setQualityId(1L);

                            btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                                    R.mipmap.ic_sentiment_very_dissatisfied_white_24dp, null));
                            btnQualify.getBackground()
                                    .setColorFilter(mContext.getResources().getColor(R.color.material_red), PorterDuff.Mode.SRC_IN);

                            bsd.dismiss();
                        }
                    });

                    FloatingActionButton btnOk = mBsdView.findViewById(R.id.dialog_q_ok);
                    btnOk.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_amber), PorterDuff.Mode.SRC_IN);
                    btnOk.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (item.getLabelId() != null)
                            {
                                MainActivity.sQualificationsService.updateQualification(SessionUtils.getInstance().getHeaders(),
                                        item.getUserId(), item.getApplicationPackage(), 2L, item.getLabelId())
                                        .enqueue(new Callback<ResponseBody>()
                                        {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                            {
                                                if (response.body() != null)
                                                {
                                                    Log.d("QualificationAdapter", "qualification update response: " + response.body());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t)
                                            {
                                                Log.d("QualificationAdapter", "qualification update error: " + t.getMessage());
                                            }
                                        });
                            }

                            item.setQualityId(2L);

                            btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                                    R.mipmap.ic_sentiment_neutral_white_24dp, null));
                            btnQualify.getBackground()
                                    .setColorFilter(mContext.getResources().getColor(R.color.material_amber), PorterDuff.Mode.SRC_IN);

                            bsd.dismiss();
                        }
                    });

                    FloatingActionButton btnAwesome = mBsdView.findViewById(R.id.dialog_q_awesome);
                    btnAwesome.getBackground()
                            .setColorFilter(mContext.getResources().getColor(R.color.material_green), PorterDuff.Mode.SRC_IN);
                    btnAwesome.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (item.getLabelId() != null)
                            {
                                MainActivity.sQualificationsService.updateQualification(SessionUtils.getInstance().getHeaders(),
                                        item.getUserId(), item.getApplicationPackage(), 3L, item.getLabelId())
                                        .enqueue(new Callback<ResponseBody>()
                                        {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                            {
                                                if (response.body() != null)
                                                {
                                                    Log.d("QualificationAdapter", "qualification update response: " + response.body());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t)
                                            {
                                                Log.d("QualificationAdapter", "qualification update error: " + t.getMessage());
                                            }
                                        });
                            }

                            item.setQualityId(3L);

                            btnQualify.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                                    R.mipmap.ic_sentiment_very_satisfied_white_24dp, null));
                            btnQualify.getBackground()
                                    .setColorFilter(mContext.getResources().getColor(R.color.material_green), PorterDuff.Mode.SRC_IN);

                            bsd.dismiss();
                        }
                    });

                    // A view can have only one parent, so the shared content is attached only the
                    // first time and later clicks reuse it.
                    if (mBsdView.getParent() == null)
                    {
                        bsd.setContentView(mBsdView);
                    }

                    // show() runs on every click, and the listeners set above already point to
                    // this row's item.
                    bsd.show();
                }
            });

            btnConfig.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Null when the item has no label id or sLabelsMap lacks that id; the
                    // ownership check below allows for null.
                    final Label thisLabel = MainActivity.sLabelsMap.get(item.getLabelId());

                    // The menu is anchored to this row's config button.
                    PopupMenu popup = new PopupMenu(mContext, btnConfig);
                    popup.getMenuInflater().inflate(R.menu.menu_qualification_options, popup.getMenu());
                    // Item 0 is made visible only for a label whose owner is the current user.
                    if (thisLabel != null && thisLabel.getUserId().equals(MainActivity.sUser.getRemoteId()))
                    {
                        popup.getMenu().getItem(0).setVisible(true);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            // Every item except edit falls into the switch's default branch, which
                            // removes the qualification.
                            if (menuItem.getItemId() != R.id.q_option_edit)
                            {
                                switch (menuItem.getItemId())
                                {
                                    default:
                                        // The label stays in sLabelsMap, where other
                                        // qualifications find it.
                                        Log.d("QualificationAdapter", "qualification being removed with label " + thisLabel.getId());

                                        // Remove from user qualifications as well
                                        Qualification toRemove = null;
                                        // Finds the same qualification in the user's shared list
                                        // by id; when nothing matches, toRemove stays null.
                                        for (Qualification uq : MainActivity.sUserQualifications)
                                        {
                                            if (item.getId().equals(uq.getId()))
                                            {
                                                toRemove = uq;
                                                break;
                                            }
                                        }
                                        MainActivity.sUserQualifications.remove(toRemove);

                                        // Removed locally and redrawn before the server delete is
                                        // sent, and the delete's result is ignored either way.
                                        mDataset.remove(item);
                                        notifyDataSetChanged();

                                        // Removing a qualification makes the add button in
                                        // TrendsFragment visible again.
                                        TrendsFragment.sBtnAddQualification.setVisibility(View.VISIBLE);

                                        // The delete request is keyed by user, package and label
                                        // id, not by the qualification's id.
                                        MainActivity.sQualificationsService.deleteQualification(SessionUtils.getInstance().getHeaders(),
                                                item.getUserId(), item.getApplicationPackage(), item.getLabelId())
                                                .enqueue(new Callback<ResponseBody>()
                                                {
                                                    @Override
                                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                                    {

                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseBody> call, Throwable t)
                                                    {

                                                    }
                                                });

                                        MainActivity.sInterests = new ArrayList<>();

                                        break;
                                }
                            } else
                            {
                                // Create alert dialog to set name
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                                alert.setTitle(R.string.edit_label);

                                View popupView = View.inflate(mContext, R.layout.popup_new_task, null);

                                ArrayAdapter<Label> adapter =
                                        new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, MainActivity.sLabels);
                                final AutoCompleteTextView input = popupView.findViewById(R.id.popup_new_task_autocomplete);
                                input.setAdapter(adapter);
                                // Prefilled with the current row text so the user edits the
                                // existing name.
                                input.setText(taskName.getText().toString());
                                alert.setView(popupView);

                                alert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Renames the shared Label object in sLabelsMap, so every
                                        // row bound to this id shows the new name on its next
                                        // bind. The server update is sent afterwards and nothing
                                        // waits for it.
                                        MainActivity.sLabelsMap.get(thisLabel.getId())
                                                .setName(input.getText().toString());

                                        // Update
                                        MainActivity.sLabelsService.updateLabel(SessionUtils.getInstance().getHeaders(),
                                                thisLabel.getId(), input.getText().toString()).enqueue(new Callback<ResponseBody>()
                                        {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                            {
                                                if (response.body() != null)
                                                {
                                                    Log.d("QualificationAdapter", "label update response: " + response.body());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t)
                                            {
                                                Log.d("QualificationAdapter", "label update error: " + t.getMessage());
                                            }
                                        });

                                        // Updates this row at once; unlike the new-label dialog,
                                        // this text is not case-normalised.
                                        taskName.setText(input.getText().toString());
                                    }
                                });

                                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                    }
                                });

                                alert.create().show();
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        /**
         * Fetches the labels the current user uses and links the user to labelId only when it is
         * absent from that list. E.g. with server ids [4, 7], labelId 7 stores nothing and labelId
         * 9 calls storeUserLabel(9). A failed fetch is only logged.
         */
        private void checkUserLabel(final Long labelId)
        {
            MainActivity.sLabelsService.getLabelsUserIsUsing(SessionUtils.getInstance().getHeaders(),
                    MainActivity.sUser.getRemoteId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<LabelQS>>()
                    {
                        @Override
                        public void accept(@NonNull List<LabelQS> labels) throws Exception
                        {
                            // Check if this user is still linked to this label
                            boolean isStillLinked = false;
                            for (LabelQS l : labels)
                            {
                                // Compares each id's int value with the unboxed labelId widened to
                                // long; the loop keeps going after a match.
                                if (l.getId().intValue() == labelId)
                                {
                                    isStillLinked = true;
                                }
                            }

                            // A link is created only when none was found, so this path sends no
                            // repeat link for a label the user already has.
                            if (!isStillLinked)
                            {
                                storeUserLabel(labelId);
                            }
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception
                        {
                            Log.d("QualificationAdapter", "checkUserLabel error: " + throwable.getMessage());
                        }
                    });
        }

        /**
         * Sends a link between the current user and labelId. Responses are ignored and only
         * failures are logged.
         */
        private void storeUserLabel(Long labelId)
        {
            // Link user to this label
            MainActivity.sUserLabelsService.storeUserLabel(SessionUtils.getInstance().getHeaders(),
                    MainActivity.sUser.getRemoteId(), labelId)
                    .enqueue(new Callback<ResponseBody>()
                    {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                        {
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t)
                        {
                            Log.d("QualificationAdapter", "user label store error: " + t.getMessage());
                        }
                    });
        }

        /**
         * Creates a qualification on the server for the current user and this adapter's
         * application. The primitive parameters unbox their Long arguments, so both must be
         * non-null. On success the returned record is saved, added to sUserQualifications, and the
         * whole list is redrawn.
         */
        private void storeQualification(long qualityId, long labelId)
        {
            // Reports an event through MainActivity.sendEvent before the request starts.
            MainActivity.sendEvent(mContext, 3);

            // Runs on a new thread and delivers the result on the main thread, which
            // notifyDataSetChanged below needs.
            MainActivity.sQualificationsService.storeQualification(SessionUtils.getInstance().getHeaders(),
                    MainActivity.sUser.getRemoteId(), mApplication.getPackageName(), qualityId, labelId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Qualification>()
                    {
                        @Override
                        public void accept(@NonNull Qualification qualification) throws Exception
                        {
                            // The server's id moves to remoteId and id is cleared before save() is
                            // called on the record.
                            qualification.setRemoteId(qualification.getId());
                            qualification.setId(null);
                            qualification.save();

                            // Added to the shared list that the remove option searches.
                            MainActivity.sUserQualifications.add(qualification);

                            // Redraws every row, and the rebinding reads label names from
                            // sLabelsMap again.
                            notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception
                        {
                            Log.d("QualificationAdapter", "qualification insert error: " + throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onBindViewHolder(QualificationAdapter.ViewHolder viewHolder, int position)
    {
        // bind() resets visibility and the qualify and config listeners each time, since row views
        // are recycled.
        Qualification record = mDataset.get(position);

        viewHolder.bind(record);
    }

    @Override
    public int getItemCount()
    {
        // A null dataset counts as empty.
        return mDataset != null ? mDataset.size() : 0;
    }
}
