package com.evlator;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlator.Activity.MainActivity;
import com.evlator.Activity.SplashActivity;
import com.evlator.Model.DataModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the app in its host here. It starts the stub shop server,
 * launches SplashActivity from the launcher intent, follows it to MainActivity and prints what the
 * main screen shows.
 */
public class RunApp extends AppTestSupport {

    @Test
    public void run() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(() -> splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.rvCategory);
        waitFor(() -> categories.getAdapter() != null);

        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + ((DataModel) drawer.getItemAtPosition(i)).name);
        }
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            System.out.println("Category: " + text(row(categories, i), R.id.txtCategoryName));
        }
    }
}
