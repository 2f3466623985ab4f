/*
 * Runs the app from the command line and prints results instead of asserting them. It picks the
 * file named by the csv system property through MainActivity, then starts SearchActivity with the
 * resulting intent. For each comma-separated value of the query property, it types the value,
 * presses the query button and prints either the found name, SKU and latest toast or the snackbar
 * message.
 */
package com.tornelix.stockapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

// Starts the app under Robolectric, the host's stand-in: see the README's Start.
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(main);
        // A missing csv property passes null to File, which throws NullPointerException.
        Uri file = Uri.fromFile(new File(System.getProperty("csv")));
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));

        Activity search = Robolectric.buildActivity(SearchActivity.class, shadow.getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        printSnackbar(search);
        // String.split drops trailing empty items, so "a,b," runs two searches, and a query cannot
        // itself contain a comma.
        for (String query : System.getProperty("query").split(",")) {
            System.out.println("> " + query);
            ((TextView) search.findViewById(R.id.editTextSearchInput)).setText(query);
            search.findViewById(R.id.buttonQuery).performClick();
            ShadowLooper.idleMainLooper();
            TextView name = search.findViewById(R.id.textViewOutputName);
            TextView sku = search.findViewById(R.id.textViewOutputSKUCreu);
            // A visible name view marks a hit; otherwise the snackbar carries the not-found
            // message.
            if (name.getVisibility() == View.VISIBLE) {
                System.out.println("Nombre: " + name.getText() + "\nSKU Creu: " + sku.getText() + "\nToast: " + ShadowToast.getTextOfLatestToast());
            } else {
                printSnackbar(search);
            }
        }
    }

    private static void printSnackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The newest child of the content view is taken as the snackbar's container, so the latest
        // snackbar is printed.
        TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.snackbar_text);
        System.out.println("Snackbar: " + text.getText());
    }
}
