/*
 * Serves as the invocation handler of a dynamic proxy for a hidden listener interface, reached
 * only through reflection. On each insets computation it switches the info to region-based
 * touchable insets and copies region into the info's touchableRegion. equals compares by identity
 * so the proxy can be found again for removal, and the other Object methods run on the handler
 * itself.
 */
package zenvotra.overlay;

import android.graphics.Region;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Answers the hidden ViewTreeObserver.OnComputeInternalInsetsListener for the proxy TouchRegionTask
 * registers: the window takes touches only inside region, and touches elsewhere reach the windows
 * below it.
 */
public class TouchRegionHandler implements InvocationHandler {
    /**
     * Read on every onComputeInternalInsets call, so assigning a new Region takes effect at the
     * next computation.
     */
    public Region region;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "onComputeInternalInsets":
                // args[0] is the hidden ViewTreeObserver.InternalInsetsInfo.
                Object info = args[0];
                Class<?> infoClass = info.getClass();
                // The constant is a static field, hence the null receiver; it is looked up by name
                // on every call.
                int touchableInsetsRegion = infoClass.getField("TOUCHABLE_INSETS_REGION").getInt(null);
                infoClass.getMethod("setTouchableInsets", int.class).invoke(info, touchableInsetsRegion);
                ((Region) infoClass.getField("touchableRegion").get(info)).set(region);
                return null;
            case "equals":
                // The observer finds the proxy by equals when TouchRegionTask removes it.
                return proxy == args[0];
            default:
                // hashCode and toString
                return method.invoke(this, args);
        }
    }
}
