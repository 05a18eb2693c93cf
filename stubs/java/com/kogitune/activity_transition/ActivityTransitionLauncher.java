/*
 * Small replacement for pre-lollipop-activity-transition's ActivityTransitionLauncher (not served by any
 * registry): starts the activity from the given view. The zoom animation from the view is not drawn.
 */
package com.kogitune.activity_transition;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class ActivityTransitionLauncher {

    private final Activity activity;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher with(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    public ActivityTransitionLauncher from(View fromView) {
        return this;
    }

    public void launch(Intent intent) {
        activity.startActivity(intent);
    }
}
