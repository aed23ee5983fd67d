package com.lanritra.engine.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Lifecycle callbacks to monitor the activity's life cycle, such as "resume" and "destroy".
 */
abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks, Runnable {
  /**
   * Posts to the main looper, so the timeout runs on the same thread as the lifecycle callbacks.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Weak, so waiting never keeps the activity alive. It stays null when constructed with null.
   */
  private WeakReference<Activity> mReference = null;

  private boolean mFinished = false;
  private boolean mPaused = false;

  protected LifecycleCallbacks(Activity activity) {
    mFinished = false;

    if (activity != null) {
      mReference = new WeakReference<Activity>(activity);
    }

    // If it is still waiting after a period of time, run the callback.
    mHandler.postDelayed(this, 5000L);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Do nothing
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Do nothing
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // Do nothing
  }

  @Override
  public void onActivityPaused(Activity activity) {
    Activity reference = mReference == null ? null : mReference.get();
    if (reference == null) {
      // With no live activity, any pause counts, so the next resume ends the wait.
      mPaused = true;
      mHandler.removeCallbacks(this);
    } else if (activity != null && reference != null && reference == activity) {
      mPaused = true;
      mHandler.removeCallbacks(this);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // A resume counts only after this activity has paused.
    if (mPaused) {
      Activity reference = mReference == null ? null : mReference.get();
      if (reference == null || (activity != null && reference != null && reference == activity)) {
        mHandler.removeCallbacks(this);
        this.run();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Do nothing
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Activity reference = mReference == null ? null : mReference.get();
    // Once the reference is gone, any destroyed activity ends the wait.
    if (reference == null || (activity != null && reference != null && reference == activity)) {
      mHandler.removeCallbacks(this);
      this.run();
    }
  }

  @Override
  public final void run() {
    // Guards against repeated calls, so the abstract callback fires at most once, even when the
    // timeout, a resume and a destroy all arrive.
    if (mFinished) {
      return;
    }

    mFinished = true;
    onActivityResumed();
  }

  /**
   * Called once when waiting ends: on timeout, on destroy, or on resume after a pause.
   */
  protected abstract void onActivityResumed();

}
