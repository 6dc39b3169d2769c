package musicplayer.musicapps.music.mp3player.model;

parcelable Song;
