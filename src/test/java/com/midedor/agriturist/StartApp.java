/*
 * Starts the app from its launcher intent, waits for the splash screen to finish, then gets the
 * Home activity from follow. It waits until Home's featured gallery has items, prints each item's
 * name and price, and draws the window into a PNG file. Each wait depends on the screen reached by
 * the step before it.
 */
package com.midedor.agriturist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.agriturist.Home.Home;
import com.midedor.agriturist.SplashScreen.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, outside the default test run: does the host's part (the API replacement as proxy,
 * the launcher's intent), lets the splash open Home, prints Home's featured farms and saves a
 * picture of Home as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScreen splash = launch(SplashScreen.class, launcher);
        waitUntil(splash::isFinishing);
        Home home = follow(splash, Home.class);
        // The gallery's first child is taken as the row that holds the item views, so the loop
        // below counts and reads the items themselves.
        ViewGroup gallery = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gallery_agri)).getChildAt(0);
        // Without this wait the loop could print an empty list.
        waitUntil(() -> gallery.getChildCount() > 0);

        System.out.println("Home: " + ((TextView) home.findViewById(R.id.text_home_agri_evidenza_luogo)).getText());
        for (int i = 0; i < gallery.getChildCount(); i++) {
            System.out.println("  " + ((TextView) gallery.getChildAt(i).findViewById(R.id.text_page_agriturmi_nome)).getText() + " - "
                    + ((TextView) gallery.getChildAt(i).findViewById(R.id.text_page_agriturmi_prezzo)).getText());
        }
        // The deadline is fixed once, so the wait below is a plain one-second pause with no other
        // check.
        long imagesArrive = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > imagesArrive);
        View screen = home.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size; createBitmap rejects a width or height
        // of zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target does not exist.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of Home: " + file.getAbsolutePath());
    }
}
