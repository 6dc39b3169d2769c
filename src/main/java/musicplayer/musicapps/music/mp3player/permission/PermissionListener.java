package musicplayer.musicapps.music.mp3player.permission;

/**
 * The answer to one runtime permission request: every asked permission granted, or not.
 */
public interface PermissionListener {
    void onAccepted();

    void onDenied();
}
