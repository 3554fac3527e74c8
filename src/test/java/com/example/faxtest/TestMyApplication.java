/*
 * The application class under test adds cleanup after each test: activities in every lifecycle
 * stage short of destroyed are collected from the lifecycle monitor. Each of them is then
 * destroyed through the instrumentation. beforeTest and prepareTest do nothing.
 */
package com.example.faxtest;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the tests run it (robolectric.properties). Robolectric starts each test as a new
 * process but leaves the screens a test opened alive, so their worker loops (home's cloud sync
 * every 20 s) would run on into later tests and sync their faxes into those tests' servers. After
 * each test, the screens still alive are destroyed, as they are when Android ends the process.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Gathered into a list first, so the destroy calls run over a fixed set of activities.
        List<Activity> alive = new ArrayList<>();
        // DESTROYED is left out of the stages, so an activity is never destroyed twice.
        for (Stage stage : new Stage[]{Stage.PRE_ON_CREATE, Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.RESTARTED}) {
            alive.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        }
        for (Activity activity : alive) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
    }
}
