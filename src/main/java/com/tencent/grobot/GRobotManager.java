/*
 * Singleton registry of services keyed by simple class name: init fills the application state and
 * registers the presenter service, and getServices looks services up. Both methods are
 * synchronized, so a lookup never sees a half-done init.
 */
package com.tencent.grobot;

import android.content.Context;

import com.tencent.grobot.core.IService;
import com.tencent.grobot.presenter.PresenterService;

import java.util.HashMap;

/**
 * The robot's start. The game calls init once it knows the player; the services are then found by
 * their simple class names.
 */
public class GRobotManager {
    private static final GRobotManager INSTANCE = new GRobotManager();
    private final HashMap<String, IService> services = new HashMap<>();

    public static GRobotManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, GameParameters gameParam) {
        GRobotApplication.getInstance().init(context, gameParam);
        // Each init puts a new PresenterService under "PresenterService", replacing any earlier
        // one.
        services.put(PresenterService.class.getSimpleName(), new PresenterService());
    }

    /**
     * Null when no service is registered under name.
     */
    public synchronized IService getServices(String name) {
        return services.get(name);
    }
}
