/*
 * Drives MainActivity end to end under Robolectric. A cancelled pick must start nothing. A
 * successful pick must store the Uri in MainActivity.fileUri, start SearchActivity, and make that
 * screen announce the chosen file's name in a snackbar.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedFileIsKeptAndOpensTheSearchScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // The first child of the content view, the root of activity_main, is clicked as the file
        // button that starts the picker.
        View button = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        button.performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED skips both storing the Uri and starting SearchActivity, so no further
        // started activity is queued.
        assertNull(shadow.getNextStartedActivity());

        button.performClick();
        Uri file = Uri.parse("file:///sdcard/stock.csv");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, MainActivity.fileUri);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        Activity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // Idling runs posted main-looper work, such as showing the snackbar, before its text is
        // read.
        ShadowLooper.idleMainLooper();
        TextView snackbar = searchActivity.findViewById(R.id.snackbar_text);
        assertEquals("Archivo \"stock.csv\" seleccionado", snackbar.getText().toString());
    }
}
