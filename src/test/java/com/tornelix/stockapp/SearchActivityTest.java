/*
 * Checks SearchActivity's lookup against a small CSV in a temporary folder. Each test fills the
 * query field and triggers a search by button, Done action or Enter key. It then asserts either a
 * visible name and SKU, or hidden, cleared outputs plus a red not-found snackbar. setUp points
 * MainActivity.fileUri at the file before the activity is created.
 */
package com.tornelix.stockapp;

import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        File csv = folder.newFile("stock.csv");
        // The file is a blank first line followed by three six-column rows, with the SKU in column
        // 3. Row 2 puts "a1" in its last column to collide with row 1's "A1", and row 3 leaves its
        // SKU empty.
        Files.write(csv.toPath(), "\nA1,Tornillo,B1,SKU-1,D1,E1\nA2,Tuerca,B2,SKU-2,D2,a1\nA3,Arandela,B3,,D3,E3\n".getBytes());
        MainActivity.fileUri = Uri.fromFile(csv);
        activity = Robolectric.setupActivity(SearchActivity.class);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void search(String text) {
        view(R.id.editTextSearchInput).setText(text);
        view(R.id.buttonQuery).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertFound(String name, String sku) {
        assertEquals(View.VISIBLE, view(R.id.textViewOutputName).getVisibility());
        assertEquals(name, view(R.id.textViewOutputName).getText().toString());
        assertEquals(sku, view(R.id.textViewOutputSKUCreu).getText().toString());
    }

    private void assertNotFound(String text) {
        for (int id : new int[] {R.id.textViewOutputName, R.id.textViewOutputSKUCreu}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
            assertEquals("", view(id).getText().toString());
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view holds the most recently shown snackbar.
        TextView snackbar = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.snackbar_text);
        assertEquals("Entrada \"" + text + "\" no encontrada.", snackbar.getText().toString());
        assertEquals(Color.RED, snackbar.getCurrentTextColor());
    }

    @Test
    public void buttonShowsNameAndSkuOfMatchingRow() throws Exception {
        search("B2");
        assertFound("Tuerca", "SKU-2");
        assertEquals("Busqueda completada", ShadowToast.getTextOfLatestToast());
        // Scans this process's open descriptors, which exist only on Linux, to show that none
        // still resolves to stock.csv once the search ends.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("stock.csv"));
        }
    }

    @Test
    public void noMatchOrEmptyFieldHidesAndClearsResults() {
        search("B2");
        search("zz");
        assertNotFound("zz");
        search("");
        assertNotFound("");
    }

    @Test
    public void doneAndEnterRunTheSearch() {
        view(R.id.editTextSearchInput).setText("D1");
        // The assertion follows without idling the looper, so the Done action must update the
        // views directly.
        view(R.id.editTextSearchInput).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFound("Tornillo", "SKU-1");
        view(R.id.editTextSearchInput).setText("x");
        view(R.id.editTextSearchInput).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertNotFound("x");
    }

    @Test
    public void columns01245MatchIgnoringCaseAndTheFirstRowWins() {
        // "a1" matches row 1's column 0 and row 2's column 5, yet row 1 is expected, so the first
        // matching row wins. "TORNILLO" and "e1" show that case is ignored.
        for (String query : new String[] {"a1", "TORNILLO", "b1", "d1", "e1"}) {
            search(query);
            assertFound("Tornillo", "SKU-1");
        }
        // Column 3 is never matched. Row 3 is not found even though column 1 holds its name,
        // because its SKU is empty.
        search("SKU-2");
        assertNotFound("SKU-2");
        search("Arandela");
        assertNotFound("Arandela");
    }

    @Test
    public void fileThatCannotBeOpenedCountsAsNotFound() {
        // Changing the Uri after setup still affects the next search, so fileUri is read when
        // searching.
        MainActivity.fileUri = Uri.fromFile(new File(folder.getRoot(), "missing.csv"));
        search("A1");
        assertNotFound("A1");
    }
}
