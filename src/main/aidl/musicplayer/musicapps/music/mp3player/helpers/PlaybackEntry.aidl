package musicplayer.musicapps.music.mp3player.helpers;

parcelable PlaybackEntry;
