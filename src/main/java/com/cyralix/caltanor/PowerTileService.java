/*
 * Drives a Quick Settings tile that shows and toggles the service's running state. While the tile
 * is listening, a receiver follows start, stop, recreate and profile-change broadcasts and updates
 * the shared fields connected and statusText. refreshTile turns those fields into the tile's state
 * and label. onStartListening seeds them from a StatusClient query, and onStopListening
 * unregisters the receiver. A click while active broadcasts ACTION_STOP, and a click while
 * inactive calls startClashService.
 */
package com.cyralix.caltanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import intents.BroadcastPermissions;
import intents.Intents;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import broadcast.BroadcastsKt;

import app.status.StatusClient;

import clash.ClashKt;

public final class PowerTileService extends TileService {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }
    /**
     * Both fields are written by the receiver and by onStartListening, and read by refreshTile. An
     * empty statusText makes the label fall back to the app name.
     */
    public boolean connected;
    public String statusText = "";

    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, which matches no branch, so the tile is only
            // redrawn with its fields unchanged.
            String action = intent != null ? intent.getAction() : null;

            Intents defaultConstants = Intents.INSTANCE;
            if (Intrinsics.areEqual(action, Intents.ACTION_STARTED)) {
                connected = true;
                statusText = "";
            } else if (Intrinsics.areEqual(action, Intents.ACTION_STOPPED) || Intrinsics.areEqual(action, Intents.ACTION_RECREATED)) {
                connected = false;
                statusText = "";
            } else if (Intrinsics.areEqual(action, Intents.ACTION_PROFILE_CHANGED)) {
                // A profile change refreshes only the label. connected keeps its value, and a null
                // query result clears the text.
                StatusClient statusClient = new StatusClient(PowerTileService.this);
                String speed = statusClient.query();
                statusText = speed != null ? speed : "";
            }

            refreshTile();
        }
    };

    @Override
    public void onClick() {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        // STATE_UNAVAILABLE matches neither case, so a click on an unavailable tile does nothing.
        switch (tile.getState()) {
            case Tile.STATE_ACTIVE: {
                Intents defaultConstants = Intents.INSTANCE;
                Intent intent = new Intent(Intents.ACTION_STOP);
                BroadcastsKt.sendBroadcastSelf(PowerTileService.this, intent);
                return;
            }
            case Tile.STATE_INACTIVE: {
                ClashKt.startClashService(this);
            }
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        BroadcastReceiver receiver = this.receiver;
        IntentFilter filter = new IntentFilter();
        Intents defaultConstants = Intents.INSTANCE;
        filter.addAction(Intents.ACTION_STARTED);
        filter.addAction(Intents.ACTION_STOPPED);
        filter.addAction(Intents.ACTION_PROFILE_CHANGED);
        filter.addAction(Intents.ACTION_RECREATED);

        Unit unit = Unit.INSTANCE;
        BroadcastPermissions defaultBroadcastUtils = BroadcastPermissions.INSTANCE;
        // Only senders holding RECEIVER_PERMISSION reach the receiver. It stays registered until
        // onStopListening, and unregistering a receiver that is not registered throws, so the two
        // calls must pair.
        registerReceiver(receiver, filter, BroadcastPermissions.RECEIVER_PERMISSION, null);

        StatusClient statusClient = new StatusClient(this);
        String speed = statusClient.query();

        // Any non-null result, even an empty string, counts as connected. A null result gives
        // connected false and an empty label.
        this.connected = speed != null;
        this.statusText = speed != null ? speed : "";
        refreshTile();
    }

    public void refreshTile() {
        Tile qsTile = getQsTile();
        if (qsTile == null) {
            return;
        }

        qsTile.setState(connected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);

        CharSequence text = statusText;
        boolean empty = text.length() == 0;
        qsTile.setLabel(empty ? getText(R.string.app_name) : text);

        qsTile.setIcon(Icon.createWithResource(this, R.drawable.ic_logo_service));

        // The setters above change only this Tile object; updateTile pushes them to the tile on
        // screen.
        qsTile.updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        unregisterReceiver(this.receiver);
    }
}
