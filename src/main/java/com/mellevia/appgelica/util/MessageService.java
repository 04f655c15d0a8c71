/*
 * An IntentService that, when started, attaches one Firebase child listener to messages whose
 * id_receiver equals the signed-in user's remote id. The query and the listener are kept in static
 * fields, so each later start removes the old listener before adding a new one. Each added message
 * goes into an instance list. Changes to a message update the read flags in that list and may
 * notify the first unread message again. A notification first asks Firebase Storage for the
 * sender's thumbnail and loads it with Picasso, using the launcher icon when no download URL comes
 * back. It then builds the notification from the local user row, or from a backend fetch when that
 * row is missing.
 */
package com.mellevia.appgelica.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IntentService} that listens for chat messages received by the current
 * user and shows notifications for unread ones.
 */
public class MessageService extends IntentService {

    /**
     * Messages seen since the last start; reset in onHandleIntent, appended to by onChildAdded and
     * scanned by onChildChanged to find unread messages.
     */
    public ArrayList<ChatMessage> mMessagesThisUserHasReceived;

    /**
     * The one listener that notifies, on the query it listens to: a new start replaces it.
     */
    private static Query sReceivedMessagesQuery;
    /**
     * Always set together with sReceivedMessagesQuery, so the removal in onHandleIntent can rely
     * on the query being non-null.
     */
    private static ChildEventListener sReceivedMessagesListener;

    /**
     * Picasso holds its targets weakly: the thumbnails being loaded are kept here until they are in.
     */
    private final List<Target> mThumbnailTargets = new ArrayList<>();

    /**
     * The name is used for the IntentService worker thread.
     */
    public MessageService() {
        super("MessageService");
    }

    /**
     * Attaches a Firebase listener and returns; the listener stays registered after this method
     * ends, until the next start replaces it.
     */
    @Override
    protected void onHandleIntent( Intent intent) {
        //The service is going to access FirebaseDatabase to retrieve information
        // and to FirebaseStorage to retrieve the user's thumbnail

        Log.d( "MessageService", "message service started");

        // The new listener below writes to this fresh list; any earlier list stays with the
        // earlier service instance.
        mMessagesThisUserHasReceived = new ArrayList<>();

        // Removing first keeps at most one listener attached, so a message is not notified twice
        // by two listeners.
        if ( sReceivedMessagesListener != null) {
            sReceivedMessagesQuery.removeEventListener( sReceivedMessagesListener);
            sReceivedMessagesListener = null;
        }
        // Without a signed-in user no listener is attached, and any earlier one has already been
        // removed above.
        if ( MainActivity.sUser != null) {
            // Selects only messages whose id_receiver child equals this user's remote id.
            sReceivedMessagesQuery = MainActivity.sMessagesRef
                    .orderByChild( "id_receiver")
                    .equalTo( MainActivity.sUser.getRemoteId());
            // addChildEventListener returns the listener it was given, which is stored for later
            // removal; Firebase calls onChildAdded for every existing matching message on attach,
            // so older unread messages can notify too.
            sReceivedMessagesListener = sReceivedMessagesQuery
                    .addChildEventListener( new ChildEventListener() {
                        @Override
                        public void onChildAdded( DataSnapshot dataSnapshot, String s) {
                            ChatMessage newMessage = dataSnapshot.getValue( ChatMessage.class);
                            mMessagesThisUserHasReceived.add( newMessage);
                            // With the default false, nothing is notified until the
                            // allow_notifications preference has been set to true.
                            boolean notificationAllowed = MainActivity.sSharedPreferences.getBoolean( "allow_notifications", false);
                            Log.d( "MessageService", "message: " + newMessage.toString());
                            Log.d( "MessageService", "message has been read: " + newMessage.getHas_been_read());
                            Log.d( "MessageService", "notifications are allowed: " + notificationAllowed);
                            // Only unread messages of senders who are not blocked produce a
                            // notification when first added.
                            if ( !newMessage.getHas_been_read() &&
                                    notificationAllowed &&
                                    !( MainActivity.sBlockedUsersIds != null && MainActivity.sBlockedUsersIds.contains( newMessage.getId_sender()))) {
                                // Reached for an unread message when notifications are allowed and
                                // the sender is not in the blocked list; here a null blocked list
                                // lets every sender through.
                                emitNewMessageNotification( newMessage);
                            }
                        }

                        @Override
                        public void onChildChanged( DataSnapshot dataSnapshot, String s) {
                            Log.d( "MessageService", "message child changed");
                            ChatMessage currentMessage = dataSnapshot.getValue( ChatMessage.class);
                            // we update our list
                            for ( ChatMessage message : mMessagesThisUserHasReceived) {
                                // Messages carry no key in this list, so one is matched by date,
                                // text and sender together; every entry equal on all three gets
                                // the new read flag.
                                if ( message.getDate().equals( currentMessage.getDate()) &&
                                        message.getMessage().equals( currentMessage.getMessage()) &&
                                        message.getId_sender().equals( currentMessage.getId_sender())) {
                                    message.setHas_been_read( currentMessage.getHas_been_read());
                                }
                            }
                            /**
                             * if message is read and we have another (previous) message unread
                             * we re emit the notification
                             * */
                            for ( ChatMessage message : mMessagesThisUserHasReceived) {
                                // Only the first unread message from a sender who is not blocked
                                // is notified again, if notifications are allowed; if the blocked
                                // list is null, nothing is notified.
                                if ( !message.getHas_been_read() &&
                                        MainActivity.sSharedPreferences.getBoolean( "allow_notifications", false) &&
                                        MainActivity.sBlockedUsersIds != null &&
                                        !MainActivity.sBlockedUsersIds.contains( message.getId_sender())) {
                                    // The scan follows arrival order, so the oldest unread message
                                    // is notified again. If A is unread and B is just marked read,
                                    // A's notification is sent once more; the break limits each
                                    // change to one notification.
                                    emitNewMessageNotification( message);
                                    break;
                                }
                            }
                        }

                        // Removed messages are not taken out of the local list, so they can still
                        // be notified again on a later change.
                        @Override
                        public void onChildRemoved( DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved( DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled( DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * The thumbnail path is built from the sender id: sender 42 gives photos/42-0.jpg in the fixed
     * bucket below.
     */
    private void emitNewMessageNotification( final ChatMessage newMessage) {

        FirebaseStorage storage = FirebaseStorage.getInstance();
        final Picasso picasso = PicassoProvider.get();
        String thumbnailPath = "photos/" + newMessage.getId_sender() + "-0.jpg";
        StorageReference thumbnailRef = storage.getReferenceFromUrl( "gs://storage-bucket.example")
                .child( thumbnailPath);
        // Asynchronous; the notification is sent from one of the two listeners, not from this
        // method.
        thumbnailRef.getDownloadUrl()
                .addOnSuccessListener( new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess( final Uri thumbnailUri) {
                        // thumbnail exists. we load it
                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The target is dropped from the list before the notification is
                                // sent, since it is no longer needed once the bitmap has arrived.
                                mThumbnailTargets.remove( this);
                                // thumbnail loaded. notification can be built with loaded bitmap
                                sendNotification( bitmap, newMessage);
                            }

                            @Override
                            public void onBitmapFailed( Exception e, Drawable errorDrawable) {
                                mThumbnailTargets.remove( this);
                            }

                            @Override
                            public void onPrepareLoad( Drawable placeHolderDrawable) {

                            }
                        };
                        // The Target is held until its load ends, and a failed load sends no
                        // notification.
                        mThumbnailTargets.add( target);
                        // The thumbnail is scaled to 500 by 500 pixels before it becomes the large
                        // icon.
                        picasso.load( thumbnailUri).resize( 500, 500).into( target);
                    }
                })
                .addOnFailureListener( new OnFailureListener() {
                    @Override
                    public void onFailure( @NonNull Exception exception) {
                        // thumbnail does not exist. we use applogo
                        Bitmap defaultBitmap = ( (BitmapDrawable) ResourcesCompat.getDrawable( getApplicationContext().getResources(), R.mipmap.ic_launcher_appgelica_new_white, null)).getBitmap();
                        sendNotification( defaultBitmap, newMessage);
                    }
                });
    }

    /**
     * The sender is looked up among locally stored users by remote_id; its name becomes the
     * notification title and the user is passed on to the chat screen.
     */
    private void sendNotification( final Bitmap notificationImage, final ChatMessage newMessage) {
        Log.d( "MessageService", "sendNotification called");
        List<UserL> users = UserL.find( UserL.class, "remote_id = ?", "" + newMessage.getId_sender());
        if ( users != null && !users.isEmpty()) {
            UserL remoteUser = users.get( 0);
            Log.d( "MessageService", "remote user: " + remoteUser);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_stat_appgelica___icon)
                    .setLargeIcon(notificationImage)
                    .setContentTitle(remoteUser.getName())
                    .setContentText(newMessage.getMessage())
                    .setAutoCancel(true);
            Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
            // The user object travels as an intent extra, so ChatActivity opens the chat with this
            // sender.
            resultIntent.putExtra( "receiver", remoteUser);
            // MainActivity intents go below the chat activity in the back stack
            Intent mainActivityIntent = new Intent( getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed because these activities are started from a service context
            // rather than from an activity.
            mainActivityIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent mainActivityIntent2 = new Intent( getApplicationContext(), MainActivity.class);
            mainActivityIntent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the same request code and notification id 13 each time, so a newer message
            // notification replaces the earlier one, its intent with the newer sender.
            // FLAG_ONE_SHOT lets the intent be used only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivities( getApplicationContext(), 13, new Intent[]{ mainActivityIntent, mainActivityIntent2, resultIntent}, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent( resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE);
            // Notification id 13 matches the request code, so the one shown notification is
            // replaced rather than stacked.
            notificationManager.notify( 13, notificationBuilder.build());
            Log.d("MessageService", "sending notification ...");
        } else {
            // user is not stored locally, we get user data from remote database
            MainActivity.sUsersService
                    .getUser( SessionUtils.getInstance().getHeaders(), newMessage.getId_sender())
                    .subscribeOn( Schedulers.newThread())
                    .observeOn( AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UserL>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull UserL remoteUser) throws Exception {
                            Log.d("MessageService", "remote user: " + remoteUser);
                            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.drawable.ic_stat_appgelica___icon)
                                    .setLargeIcon(notificationImage)
                                    .setContentTitle(remoteUser.getName())
                                    .setContentText(newMessage.getMessage())
                                    .setAutoCancel(true);
                            Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
                            resultIntent.putExtra( "receiver", remoteUser);
                            Intent mainActivityIntent = new Intent( getApplicationContext(), MainActivity.class);
                            mainActivityIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent mainActivityIntent2 = new Intent( getApplicationContext(), MainActivity.class);
                            mainActivityIntent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent resultPendingIntent = PendingIntent.getActivities( getApplicationContext(), 13, new Intent[]{ mainActivityIntent, mainActivityIntent2, resultIntent}, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notificationBuilder.setContentIntent( resultPendingIntent);
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE);
                            notificationManager.notify( 13, notificationBuilder.build());
                            Log.d("MessageService", "sending notification ...");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            // we simply do not send the notification
                            Log.d("MessageService", "getUser error: " + throwable.getMessage());
                        }
                    });
        }
    }
}
