/*
 * Base of the player screens. onCreate registers for the playlist manager's three broadcasts,
 * binds AudioCacheService and asks the manager to load the playlist file; onDestroy undoes all
 * three and cancels any tag look-up. A NOT_LOADED broadcast makes the screen expand the playlist
 * with its samples, while the other two redraw the list from getPlaylist. A tap on a row goes to
 * the subclass's onTrackClick, and a long press starts a tag look-up whose result goes to the
 * track info dialog. The playlist, cache and file names all derive from the subclass's simple
 * class name.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A player screen: shows its playlist's tracks, plays a tapped track and shows the info of a
 * long-pressed one. Each screen supplies its playlist manager, its sample tracks and its callbacks.
 */
abstract class AudioplayerActivity extends AppCompatActivity {

    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;

    /**
     * The bound audio cache, or null while it is not bound.
     */
    AudioCacheService cacheService;
    /**
     * The running look-up of a track's tags, or null when none runs.
     */
    TrackInfo.Lookup trackInfoLookup;
    /**
     * Built by setTrackInfoText and read when the info dialog is created.
     */
    private String trackInfoText = "";
    private TextView statusView;
    /**
     * The adapter's backing list. showPlaylist refills it in place, so the adapter always reads
     * this same object.
     */
    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // NOT_LOADED, first in getPlaylistActions, triggers expansion; LOADED and EXPANDED
            // both redraw the list from getPlaylist.
            if (getPlaylistActions()[0].equals(intent.getAction())) {
                expandPlaylist();
            } else {
                showPlaylist(getPlaylist());
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // cacheService stays null until this runs, so code that reads it, such as
            // showTrackInfo, can pass null right after onCreate.
            cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
            cacheService.selectFile(getCacheFilename());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Called when the service's process is lost; cacheService stays null until the
            // connection returns.
            cacheService = null;
        }
    };

    /**
     * @return the manager's PLAYLIST_NOT_LOADED, PLAYLIST_LOADED and PLAYLIST_EXPANDED actions, in
     * this order
     */
    abstract String[] getPlaylistActions();

    /**
     * @return the manager's LOAD intent for the playlist file
     */
    abstract Intent createLoadIntent();

    /**
     * Gives the manager a playlist with this screen's id and name and has it expanded with the
     * screen's sample tracks, then saved.
     */
    abstract void expandPlaylist();

    /**
     * @return the manager's current playlist
     */
    abstract Playlist getPlaylist();

    /**
     * Plays the tapped track.
     */
    abstract void onTrackClick(AudioItem item);

    /**
     * @return what the status line shows
     */
    abstract String getStatusMessage();

    abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    /**
     * @return what runs when a cached track's tags cannot be read
     */
    abstract Runnable createTrackInfoFailure();

    /**
     * @return what shows the info of a track that is not cached
     */
    abstract Runnable createTrackInfoFallback(AudioItem item);

    /**
     * @return the playlist's id: the screen's class name
     */
    final String getPlaylistId() {
        // Example: a subclass named JazzActivity uses JazzActivity.playlist and
        // JazzActivity.cache, so renaming a subclass leaves its saved files unused.
        return getClass().getSimpleName();
    }

    final String getPlaylistFilename() {
        return getPlaylistId() + ".playlist";
    }

    final String getCacheFilename() {
        return getPlaylistId() + ".cache";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        statusView = findViewById(R.id.status);
        final RecyclerView trackList = findViewById(R.id.tracks);
        // A one-column grid, so each track takes a full row.
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        trackList.setAdapter(adapter);

        final IntentFilter filter = new IntentFilter();
        // An intent with CATEGORY_DEFAULT matches only a filter that lists that category, so it is
        // added here.
        for (String action : getPlaylistActions()) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // BIND_AUTO_CREATE creates the service when needed. The component is named explicitly, so
        // the action string only labels the intent.
        bindService(new Intent("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.START", null,
                this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Loading starts right away and runs alongside binding, so a playlist broadcast can arrive
        // before cacheService is set.
        startService(createLoadIntent());
    }

    @Override
    protected void onDestroy() {
        if (trackInfoLookup != null) trackInfoLookup.cancel(true);
        // The receiver and the binding are released here, matching onCreate, so neither keeps a
        // reference to the destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    private void showPlaylist(final Playlist playlist) {
        tracks.clear();
        // A null playlist empties the list.
        if (playlist != null) tracks.addAll(playlist.tracks);
        adapter.notifyDataSetChanged();
    }

    final void showStatus() {
        final String message = getStatusMessage();
        // A null message shows as an empty line.
        statusView.setText(message != null ? message : "");
    }

    /**
     * Has AudioService play a URL, or the file at a path when cached is true.
     */
    final void startPlayback(final String uri, final boolean cached, final String title) {
        // For a cached track, uri is a local path turned into a file Uri; otherwise it is parsed
        // as given.
        startService(new Intent(AudioService.ACTION_PLAY,
                cached ? Uri.fromFile(new File(uri)) : Uri.parse(uri), this, AudioService.class)
                .putExtra(AudioService.EXTRA_TITLE, title));
    }

    final void stopPlayback() {
        // STOP goes through startService, so it can create the service only to have it stop
        // itself.
        startService(new Intent(AudioService.ACTION_STOP, null, this, AudioService.class));
    }

    /**
     * Shows a progress dialog, then the track's info: its tags when its file is cached.
     */
    private void showTrackInfo(final AudioItem item) {
        // The progress dialog goes up before the look-up or fallback starts, so it shows while
        // tags are read.
        showDialog(DIALOG_PROGRESS);
        final String path = PlaybackResolver.getCachedPath(item, cacheService);
        // A non-null path means the track's file is cached and its tags can be read. Each look-up
        // replaces trackInfoLookup, so onDestroy cancels only the latest one.
        if (path != null) {
            trackInfoLookup = new TrackInfo.Lookup(createTrackInfoCallback(item), createTrackInfoFailure());
            trackInfoLookup.execute(path);
        } else {
            createTrackInfoFallback(item).run();
        }
    }

    /**
     * Sets the text of the track info dialog: the non-empty fields, one per line.
     */
    final void setTrackInfoText(final String... fields) {
        final StringBuilder text = new StringBuilder();
        for (String field : fields) {
            // Null and empty fields are skipped: ("Title", null, "Artist") gives "Title\nArtist"
            // with no blank line.
            if (field == null || field.length() == 0) continue;
            if (text.length() > 0) text.append('\n');
            text.append(field);
        }
        trackInfoText = text.toString();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.reading_track_info));
                return progress;
            case DIALOG_TRACK_INFO:
                return new AlertDialog.Builder(this)
                        .setMessage(trackInfoText)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * One row per track: its title and description; a tap plays it, a long-press shows its info.
     */
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // simple_list_item_2 provides text1 and text2, which onBindViewHolder fills.
            final View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.description);
            // The listeners are set again on every bind and capture this position's item, so a
            // recycled row acts on its current track.
            holder.itemView.setOnClickListener(view -> {
                onTrackClick(item);
                // The status line is refreshed after the subclass has handled the tap.
                showStatus();
            });
            holder.itemView.setOnLongClickListener(view -> {
                showTrackInfo(item);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
