/*
 * Reports the network/server error code -8 to the holder's callback only when errorCode is -10 or
 * lower; higher codes send nothing.
 */
package wx.live.push;

public class NetworkErrorTask implements Runnable {
    public final LiveStateHolder.ErrorHolder holder;

    public NetworkErrorTask(LiveStateHolder.ErrorHolder error) {
        this.holder = error;
    }

    public void run() {
        if (holder.errorCode <= -10) {
            holder.callback.onResult(-8, "Network/Server error!");
        }
    }
}
