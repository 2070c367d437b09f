package com.rentatix.admin;

import android.content.Intent;
import android.os.Bundle;

import unnamed.ChannelHandler;
import unnamed.CodeHandler;
import unnamed.DartChannel;
import unnamed.EngineBinding;
import unnamed.EngineFragment;
import unnamed.EngineHostActivity;
import unnamed.HomeWidgetsPlugin;
import unnamed.IntakeRegistry;
import unnamed.IntakeType;
import unnamed.Messenger;
import unnamed.PermissionHelper;
import unnamed.UnsupportedIntakeException;

/** Hosts the channels for share intake, deep links, app identity and
 *  app settings, plus the home-widget bridge.
 */
public final class MainActivity extends EngineHostActivity {
    public DartChannel shareChannel;
    public DartChannel linksChannel;
    public DartChannel settingsChannel;
    public DartChannel identityChannel;
    public HomeWidgetsPlugin widgetsPlugin;

    /** Extract the handoff token from the intent and strip all of its
     *  extras.
     */
    public static String readHandoffToken(Intent intent) {
        // A null intent yields no token and has no extras to strip.
        if (intent == null) return null;
        String token;
        try {
            // Reading one extra unparcels the whole extras bundle, which can throw on contents
            // this process cannot unparcel.
            token = intent.getStringExtra(IntakeRegistry.EXTRA_TOKEN);
        } catch (Throwable t) {
            // Any failure while reading the extras yields no token.
            token = null;
        }
        // Clear the extras whether or not a token was read.
        intent.replaceExtras((Bundle) null);
        return token;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read and strip the token before super.onCreate.
        String tokenFromIntent = readHandoffToken(getIntent());
        // On a fresh launch that is not from history, consume the token's entry.
        if (savedInstanceState == null) {
            Intent launch = getIntent();
            boolean launchedFromHistory = launch != null
                    && (launch.getFlags()
                            & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
            if (!launchedFromHistory) {
                // Consuming only on a fresh, non-history launch keeps a restored or
                // history-relaunched instance from consuming the same token again.
                IntakeRegistry.consume(tokenFromIntent);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Read and strip the token before super.onNewIntent.
        String tokenFromIntent = readHandoffToken(intent);
        // The host's onNewIntent still runs for every intent, including history relaunches and
        // tokens that match nothing.
        super.onNewIntent(intent);
        // Intents relaunched from history are ignored.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        // Only notify Dart when the token matched a stored intake.
        IntakeType consumed = IntakeRegistry.consume(tokenFromIntent);
        if (consumed == null) return;
        // The current intent is replaced only by one whose token matched, so unmatched intents
        // never become it.
        setIntent(intent);
        // Channels are null while detached from the engine, and the notification is then skipped.
        switch (consumed) {
            case SHARE:
                if (shareChannel != null) {
                    shareChannel.invoke("sharesAvailable", null, null);
                }
                break;
            case LINK:
                if (linksChannel != null) {
                    linksChannel.invoke("linksAvailable", null, null);
                }
                break;
            default:
                // Any other intake type fails loudly, so a new IntakeType value needs its own case
                // here.
                throw new UnsupportedIntakeException();
        }
    }

    @Override
    public final void onAttachedToEngine(EngineBinding binding) {
        // Fall back to the fragment manager when the fragment field is not set.
        EngineFragment frag = fragment;
        if (frag == null) {
            frag = (EngineFragment) controller.host.fragmentManager.findByTag("flutter_fragment");
        }
        // When no fragment is found, the permission helper is always registered.
        if (frag == null || !frag.options.skipPluginRegistration) {
            PermissionHelper.register(binding);
        }
        Messenger messenger = binding.executor.messenger;
        // These channel names must match the names used on the Dart side; renaming only one side
        // leaves that channel unanswered.
        shareChannel = new DartChannel(messenger, "invoice_ninja/share_intake");
        shareChannel.setHandler(new ChannelHandler(this, 0));
        linksChannel = new DartChannel(messenger, "invoice_ninja/deep_links");
        linksChannel.setHandler(new CodeHandler(14));
        identityChannel = new DartChannel(messenger, "invoice_ninja/app_identity");
        identityChannel.setHandler(new ChannelHandler(this, 1));
        widgetsPlugin = new HomeWidgetsPlugin(this, messenger);

        settingsChannel = new DartChannel(messenger, "invoice_ninja/app_settings");
        settingsChannel.setHandler(new ChannelHandler(this, 2));
    }

    @Override
    public final void onDetachedFromEngine(EngineBinding binding) {
        // Remove the handlers and drop the channel references.
        if (shareChannel != null) shareChannel.setHandler(null);
        // Every field is null-checked, so a detach without a matching attach does not throw.
        shareChannel = null;
        if (linksChannel != null) linksChannel.setHandler(null);
        linksChannel = null;
        if (settingsChannel != null) settingsChannel.setHandler(null);
        settingsChannel = null;
        if (identityChannel != null) identityChannel.setHandler(null);
        identityChannel = null;
        if (widgetsPlugin != null) {
            widgetsPlugin.channel.setHandler(null);
            // Only clear the static instance if it is still this one.
            if (HomeWidgetsPlugin.instance == widgetsPlugin) {
                // A later attach may already have installed a newer plugin as the static instance,
                // and that one must stay.
                HomeWidgetsPlugin.instance = null;
            }
        }
        widgetsPlugin = null;
    }
}
