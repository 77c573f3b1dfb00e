package com.quadanix.eui.start;

import android.app.Activity;
import android.content.Intent;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.activity.SpalshAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * README's start: runs the stand-in server, opens the app from its launcher, lets the main looper
 * run as a phone would, writes a PNG of each screen it shows to target/screens/, and stops at the
 * first screen that waits for the user. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start().state.seedDemo();
        Activity screen = AppDriver.launch(SpalshAty.class, new Intent(Intent.ACTION_MAIN));
        for (int n = 1; screen != null; n++) {
            File png = new File("target/screens", n + "-" + screen.getClass().getSimpleName() + ".png");
            AppDriver.screenshot(screen, png);
            System.out.println("start: " + screen.getClass().getName() + " -> " + png);
            screen = AppDriver.next(Duration.ofSeconds(10));
        }
        System.out.println("start: the last screen waits for the user");
    }
}
