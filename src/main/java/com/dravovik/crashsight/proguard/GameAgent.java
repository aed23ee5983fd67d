/*
 * Finds the running game engine's Activity by reflection and uses it to start the crash reporter,
 * also by reflection. findActivity picks a lookup from the static gameType, which setGameType
 * sets. When no type is set, it instead tries the engine lookups in turn, and it caches any
 * Activity it finds in a weak reference. initCrashReport derives an application Context from that
 * Activity and checks appId. It then calls the static CrashReport.initCrashReport on the UI thread
 * if an Activity is available, or on a new thread if not. ReflectUtil turns reflection failures
 * into a printed stack trace and a null result.
 */
package com.dravovik.crashsight.proguard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射获取游戏引擎的Activity，并初始化CrashReport。
 */
public class GameAgent {

    private static final String TAG = "[CrashSight-GameAgent]";
    /**
     * Engine selector read by findActivity: values 1 to 4 pick one lookup, while 0 (the default)
     * or any other value runs the fallback chain.
     */
    private static int gameType = 0;
    /**
     * Set by the first fallback run, so the chain of lookups happens at most once while the class
     * is loaded; later calls with an unset type only return a cached Activity or null.
     */
    private static boolean fallbackTried = false;
    /**
     * Application Context cached by initCrashReport, held weakly so the cache itself does not keep
     * it reachable.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Last Activity found by findActivity; once the referent is collected, the next call looks it
     * up again.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * 获取U3D的Activity。
     */
    private static Activity getUnityActivity() {
        Activity activity = null;
        try {
            // The target is null because currentActivity is static; ReflectUtil already returns
            // null for a missing class or field, so this catch only sees other exceptions.
            Object object = ReflectUtil
                    .getStaticField("com.unity3d.player.UnityPlayer", "currentActivity", null);
            if (object == null || !(object instanceof Activity)) {
                return null;
            }
            activity = (Activity) object;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get activity of Unity.");
        }
        return activity;
    }

    /**
     * 获取Cocos的Activity。
     */
    private static Activity getCocosActivity() {
        Activity activity = null;
        try {
            // Calls the static no-argument getContext(), and the result counts only if it is an
            // Activity.
            Object object = ReflectUtil
                    .invokeStaticMethod("org.cocos2dx.lib.Cocos2dxActivity", "getContext", null);
            if (object == null || !(object instanceof Activity)) {
                return null;
            }
            activity = (Activity) object;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get activity of Cocos.");
        }
        return activity;
    }

    /**
     * 获取Ue4的Activity。<br>
     */
    private static Activity getUe4Activity() {
        Activity activity = null;
        try {
            // Static Get() on the ue4 package's GameActivity, used for type 3 and as the first
            // fallback.
            Object object = ReflectUtil
                    .invokeStaticMethod("com.epicgames.ue4.GameActivity", "Get", null);
            if (object == null || !(object instanceof Activity)) {
                return null;
            }
            activity = (Activity) object;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get activity of Unreal.");
        }
        return activity;
    }

    /**
     * 获取UnrealEditor的Activity。<br>
     */
    private static Activity getUnrealActivity() {
        Activity activity = null;
        try {
            // The same Get() call under the com.epicgames.unreal package, used for type 4 and as
            // the second fallback.
            Object object = ReflectUtil
                    .invokeStaticMethod("com.epicgames.unreal.GameActivity", "Get", null);
            if (object == null || !(object instanceof Activity)) {
                return null;
            }
            activity = (Activity) object;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get activity of Unreal.");
        }
        return activity;
    }

    /**
     * Returns the cached Activity while it is alive, and otherwise looks one up by gameType.
     * Example: with gameType 0 on the first call, it tries ue4, unreal, UnityPlayer and then
     * Cocos, stopping at the first non-null result. If all of them fail, later calls return null
     * without retrying until setGameType picks 1 to 4.
     */
    private static Activity findActivity() {
        if (GameAgent.activityRef == null || GameAgent.activityRef.get() == null) {
            Activity activity = null;
            switch (gameType) {
                case 1:
                    activity = getCocosActivity();
                    break;
                case 2:
                    activity = getUnityActivity();
                    break;
                case 3:
                    Log.w(TAG, "trying :com.epicgames.ue4.GameActivity");
                    activity = getUe4Activity();
                    break;
                case 4:
                    Log.w(TAG, "trying :com.epicgames.unreal.GameActivity");
                    activity = getUnrealActivity();
                    break;
                default:
                    Log.w(TAG, "Game type has not been set.");

                    // After one fallback attempt, an unset type skips the chain and falls through
                    // to the cache check.
                    if (fallbackTried) {
                        break;
                    }
                    fallbackTried = true;
                    Log.w(TAG, "Trying :com.epicgames.ue4.GameActivity");
                    activity = getUe4Activity();

                    if (activity == null) {
                        Log.w(TAG, "Trying :com.epicgames.unreal.GameActivity");
                        // 尝试获取Unreal的activity
                        activity = getUnrealActivity();
                    }
                    if (activity == null) {
                        Log.w(TAG, "Trying :com.unity3d.player.UnityPlayer");
                        // 尝试获取Unity的activity
                        activity = getUnityActivity();
                    }
                    if (activity == null) {
                        Log.w(TAG, "Trying :org.cocos2dx.lib.Cocos2dxActivity");
                        // 尝试获取Cocos的activity
                        activity = getCocosActivity();
                    }
                    break;
            }
            // Only a hit replaces the cache; after a miss, an old cleared reference stays and
            // yields null below.
            if (activity != null) {
                GameAgent.activityRef = new WeakReference<>(activity);
            }
        }
        if (GameAgent.activityRef != null) {
            return GameAgent.activityRef.get();
        }
        return null;
    }

    /**
     * 设置当前游戏引擎类型
     *
     * @param type 游戏引擎类型：1.Cocos；2.Unity；3.UE4；4.Unreal；其他值则依次尝试各引擎
     */
    public static void setGameType(int type) {
        // The cached Activity and fallbackTried are left untouched, so a new type only takes
        // effect when no live Activity is cached.
        GameAgent.gameType = type;
    }

    /**
     * Package prefix joined with ".crashreport.CrashReport" to build the class names used
     * reflectively.
     */
    private static String basePackage = "com.dravovik.crashsight";

    /**
     * 初始化CrashReport。有Activity时在UI线程执行，否则在新线程执行。
     *
     * @param appId       appId，不能为空
     * @param debugMode   是否开启调试模式
     * @param crashFilter UserStrategy对象，为null时不传入
     */
    public static boolean initCrashReport(final String appId,
                                          final boolean debugMode, final Object crashFilter) {
        // The Context is cached only when an Activity is found; if the lookup fails now, a Context
        // cached by an earlier call is still used.
        if (GameAgent.contextRef == null || GameAgent.contextRef.get() == null) {
            Activity activity = findActivity();
            if (activity != null) {
                GameAgent.contextRef = new WeakReference<>(activity.getApplicationContext());
            }
        }
        Context context = null;
        if (GameAgent.contextRef != null) {
            context = GameAgent.contextRef.get();
        }

        // Returns false without scheduling anything on a missing Context or an empty appId; true
        // only means the init was scheduled, because the reflective call runs later and its result
        // is not checked.
        if (context == null) {
            Log.w(TAG, "initCrashReport: Context is null. crashSight initialize terminated.");
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.w(TAG, "initCrashReport: Please input appId when initCrashReport.");
            return false;
        }
        // Final copy so the anonymous Runnable can capture it.
        final Context appContext = context;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Records whether the four-argument overload was attempted; otherwise the
                // three-argument call runs, including when crashFilter is null or UserStrategy
                // cannot be loaded.
                boolean hasSetCrashFilter = false;

                Class<?> userStrategyClass = null;
                if (crashFilter != null) {
                    try {
                        if (basePackage == null) {
                            basePackage = "com.dravovik.crashsight";
                        }
                        // The nested class is loaded by its binary name with "$" so it can serve
                        // as the exact parameter type for the method lookup.
                        userStrategyClass = Class.forName(basePackage + ".crashreport.CrashReport$UserStrategy");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (userStrategyClass != null) {
                        if (basePackage == null) {
                            basePackage = "com.dravovik.crashsight";
                        }
                        // Types are listed explicitly because getDeclaredMethod needs
                        // boolean.class for the primitive, while the argument array holds a boxed
                        // Boolean.
                        ReflectUtil.invokeStaticMethod(
                                basePackage + ".crashreport.CrashReport",
                                "initCrashReport",
                                new Object[]{
                                        appContext, appId, debugMode, crashFilter
                                },
                                new Class[]{
                                        Context.class, String.class, boolean.class, userStrategyClass
                                });
                        // Set once the call is attempted; ReflectUtil reports failures only by
                        // printing, so the three-argument call below is not tried afterwards.
                        hasSetCrashFilter = true;
                    }
                }
                if (!hasSetCrashFilter) {
                    if (basePackage == null) {
                        basePackage = "com.dravovik.crashsight";
                    }
                    ReflectUtil.invokeStaticMethod(
                            basePackage + ".crashreport.CrashReport",
                            "initCrashReport",
                            new Object[]{
                                    appContext, appId, debugMode
                            },
                            new Class[]{
                                    Context.class, String.class, boolean.class
                            });
                }
            }
        };

        // With a live cache this returns the same Activity as above; runOnUiThread runs the init
        // at once if already on the UI thread, and posts it otherwise.
        Activity activity = findActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            new Thread(runnable).start();
        }

        return true;
    }

    /**
     * Helpers that make declared members accessible and return null after printing any failure, so
     * callers treat null as "not available".
     */
    final static class ReflectUtil {
        private static Object getStaticField(String className, String fieldName, Object target) {
            try {
                Class classType = Class.forName(className);
                Field field = classType.getDeclaredField(fieldName);
                field.setAccessible(true);
                // A null target makes Field.get read a static field.
                return field.get(target);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * When types is omitted it is an empty array, so only a no-argument method matches, as in
         * the engine Get() and getContext() lookups with null parameters.
         */
        private static Object invokeStaticMethod(String className, String methodName, Object[] parameters, Class<?>... types) {
            try {
                Class classType = Class.forName(className);
                Method method = classType.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                // The null receiver invokes a static method; an exception from the target arrives
                // as InvocationTargetException and is swallowed below.
                return method.invoke(null, parameters);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
