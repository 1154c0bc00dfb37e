package com.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one raw sound at a time, such as the ring of a new booking request.
 */
public class MediaplayerHandler {

    /**
     * One player for the whole app, so a new sound always stops the last one.
     */
    private static MediaplayerHandler instance;

    private final Context context;
    private MediaPlayer mediaPlayer;

    private MediaplayerHandler(Context context) {
        this.context = context;
    }

    public static synchronized MediaplayerHandler getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so that no activity is kept alive by the instance.
            instance = new MediaplayerHandler(context.getApplicationContext());
        }
        return instance;
    }

    public Uri getUriFromResource(int rawResId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawResId);
    }

    /**
     * A sound already playing is stopped first. When the sound cannot be loaded nothing plays.
     */
    public synchronized void playSound(int rawResId, boolean looping) {
        stopPlayer();
        // create returns null when the resource cannot be loaded or prepared; the field then stays
        // null and a later stop does nothing.
        mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
    }

    public synchronized void stopPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Releasing frees the player's native resources; clearing the field makes a second stop a
        // no-op.
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
