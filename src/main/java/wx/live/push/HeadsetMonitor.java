/*
 * Registers itself for headset plug broadcasts when constructed and takes its first state from the
 * sticky intent that the registration returns. On each later broadcast it stores the new state and
 * passes it to LiveStateHolder.updateHeadset. getHeadsetState returns the last value seen, and
 * unregisterHeadsetPlugReceiver unregisters from the same context used to register.
 */
package wx.live.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the headset plug of the live session and hands each change to the state holder.
 */
public final class HeadsetMonitor extends BroadcastReceiver {
    public final Context context;
    public final LiveStateHolder holder;
    // 1 while a headset is plugged in, else 0.
    private volatile int headsetState;

    public HeadsetMonitor(Context context, LiveStateHolder holder) {
        this.context = context;
        this.holder = holder;
        // The plug broadcast is sticky: the current state comes back at once.
        Intent current = context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (current != null) {
            headsetState = current.getIntExtra("state", 0);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads as 0, that is, unplugged.
        headsetState = intent.getIntExtra("state", 0);
        holder.updateHeadset(headsetState);
    }

    public int getHeadsetState() {
        return headsetState;
    }

    public void unregisterHeadsetPlugReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // may run only once per monitor.
        context.unregisterReceiver(this);
    }
}
