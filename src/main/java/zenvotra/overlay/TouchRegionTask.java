/*
 * Limits the overlay window's touchable area to one rectangle given in 720x1280 reference units.
 * It scales the rectangle by overlay.scale into touchRegion. It then uses reflection on
 * ViewTreeObserver's hidden compute-internal-insets listeners: it removes the first registered
 * listener, registers a dynamic proxy backed by touchHandler, and points the handler at the
 * region. Any reflection failure is printed and that step is skipped.
 */
package zenvotra.overlay;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.ViewTreeObserver;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class TouchRegionTask implements Runnable {

    public final FloatingWebView overlay;
    /**
     * The rectangle is scaled in place, so running the same task twice scales it twice.
     */
    public final Rect touchRect;

    public TouchRegionTask(FloatingWebView overlay, Rect touchRect) {
        this.overlay = overlay;
        this.touchRect = touchRect;
    }

    @Override
    public void run() {
        overlay.touchRegion.setEmpty();

        Log.i("ZenvoTra", "touchRect: " + touchRect.toString());
        //update touch region
        touchRect.left = (int) (touchRect.left * overlay.scale);
        touchRect.top = (int) (touchRect.top * overlay.scale);
        touchRect.right = (int) (touchRect.right * overlay.scale);
        touchRect.bottom = (int) (touchRect.bottom * overlay.scale);
        overlay.touchRegion.op(touchRect, Region.Op.UNION);

        // force removal of touch handler
        ViewTreeObserver vto = overlay.container.getViewTreeObserver();
        if (vto != null) {
            try {
                Class<?> classViewTreeObserver = Class.forName("android.view.ViewTreeObserver");
                // The field is looked up on the observer's runtime class; if it is absent, the
                // exception is caught and the removal is skipped.
                Field mOnComputeInternalInsetsListeners = vto.getClass().getDeclaredField("mOnComputeInternalInsetsListeners");
                mOnComputeInternalInsetsListeners.setAccessible(true);

                Object mOnComputeInternalInsetsListenersObj = mOnComputeInternalInsetsListeners.get(vto);
                if (mOnComputeInternalInsetsListenersObj != null) {
                    Method getArrayMethod = mOnComputeInternalInsetsListenersObj.getClass().getDeclaredMethod("getArray");
                    getArrayMethod.setAccessible(true);
                    ArrayList<?> localCopy = (ArrayList<?>) getArrayMethod.invoke(mOnComputeInternalInsetsListenersObj);
                    Class<?>[] onComputeInternalInsetsListenerClass = new Class[]{
                            Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener")
                    };

                    // Only the first listener in the list is removed, whichever it is, and only
                    // when the list is non-empty.
                    if (localCopy != null && localCopy.size() > 0) {
                        Method removeMethod = classViewTreeObserver.getDeclaredMethod("removeOnComputeInternalInsetsListener", onComputeInternalInsetsListenerClass);
                        removeMethod.invoke(vto, localCopy.get(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Re-apply touch handler
        vto = overlay.container.getViewTreeObserver();
        // If the proxy cannot be built, proxyInstance stays null and is still passed to the add
        // call below.
        Object proxyInstance = null;
        try {
            Class<?> classInterface = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            // Every call on the proxy goes to touchHandler as an InvocationHandler, so that
            // handler answers the insets computation.
            proxyInstance = Proxy.newProxyInstance(
                    TouchRegionHandler.class.getClassLoader(),
                    new Class<?>[]{classInterface},
                    overlay.touchHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vto != null) {
            try {
                Class<?>[] onComputeInternalInsetsListenerClass = new Class[]{
                        Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener")
                };
                Class<?> classViewTreeObserver = Class.forName("android.view.ViewTreeObserver");
                Method method = classViewTreeObserver.getDeclaredMethod("addOnComputeInternalInsetsListener", onComputeInternalInsetsListenerClass);
                method.invoke(vto, proxyInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The handler is given the overlay's touchRegion object itself, so later edits to
        // touchRegion are visible to it.
        overlay.touchHandler.region = overlay.touchRegion;
    }
}
