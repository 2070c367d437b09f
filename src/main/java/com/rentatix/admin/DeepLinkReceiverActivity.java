package com.rentatix.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import unnamed.IntakeItem;
import unnamed.IntakeRegistry;
import unnamed.IntakeType;
import unnamed.Strings;

/** Receives ACTION_VIEW links. Each link is stored under a fresh token in
 *  [IntakeRegistry], then the intent built by the registry for that token
 *  is started.
 */
public final class DeepLinkReceiverActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance or one launched from history does not take
        // the link from its intent.
        boolean isRelaunch = savedInstanceState != null
                || (getIntent().getFlags()
                        & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        String url = (getIntent().getDataString() != null
                && !isRelaunch
                && Strings.equal(getIntent().getAction(), Intent.ACTION_VIEW))
                ? getIntent().getDataString()
                : null;
        String token = null;
        if (url != null) {
            // A random UUID per link keeps links from overwriting each other's registry entry;
            // only this token travels onward, never the URL.
            token = UUID.randomUUID().toString();
            IntakeRegistry.pending.put(token, new IntakeItem(IntakeType.LINK, url));
        }
        // Started even when the token is null, so a relaunch without a link still opens the
        // registry's intent.
        startActivity(IntakeRegistry.createIntent(this, token));
        finish();
    }
}
