/*
 * Looks up one row of a CSV file, whose location comes from MainActivity.fileUri, by matching the
 * typed text against its key columns, and shows that row's name and column-3 code. onCreate shows
 * the file name and maps the keyboard's Enter or Done action to a click on the query button.
 * queryButtonHandler hides the keyboard and reads the input. runQuery scans the file and falls
 * back to two empty strings on failure, and showResult displays the result. An empty first element
 * is the "not found" signal shared by these steps.
 */
package com.tornelix.stockapp;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.opencsv.CSVReader;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "STOCKAPP_LOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //mostramos un mensaje del archivo .csv seleccionado
        Snackbar.make(findViewById(R.id.editTextSearchInput), "Archivo \"" + getFilename(MainActivity.fileUri) + "\" seleccionado", Snackbar.LENGTH_LONG).show();

        Button queryButton = findViewById(R.id.buttonQuery);
        queryButton.setFocusableInTouchMode(true);//focus en el botton
        queryButton.requestFocus();

        //al pulsar enter o la acción ime_action_done se lanza automaticamente el buscador.
        EditText editTextInput = findViewById(R.id.editTextSearchInput);
        editTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions such as Done arrive with a null event, so the null check lets them
                // through while a hardware Enter key is caught by its key code; returning true
                // consumes the action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    queryButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs on every query press, including the simulated click from the editor listener.
     */
    public void queryButtonHandler(View view) {

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null, so the token is only read when a view holds focus.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        EditText editTextInput = findViewById(R.id.editTextSearchInput);
        String queryInput = editTextInput.getText().toString();

        // Selecting all the text lets the next typed query replace the previous one instead of
        // appending to it.
        editTextInput.requestFocus();
        editTextInput.setSelectAllOnFocus(true);
        editTextInput.selectAll();

        showResult(runQuery(queryInput), queryInput);
    }

    private String[] runQuery(String queryInput) {
        // Stays {"", ""} when the file cannot be opened (null result) or reading throws, so both
        // failures reach showResult as "not found".
        String[] queryResult = {"", ""};

        try {
            String[] found = getQueriedCsvColumnFromUri(MainActivity.fileUri, queryInput);
            if (found != null) {
                queryResult = found;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return queryResult;
    }

    private void showResult(String[] queryResult, String queryInput) {

        TextView textViewOutputName;
        TextView textViewOutputSKUCreu;

        // Any empty element 0 counts as no match, including a matched row whose column 3 is blank.
        if (queryResult[0].equals("")) {
            textViewOutputName = findViewById(R.id.textViewOutputName);
            textViewOutputName.setVisibility(View.INVISIBLE);
            textViewOutputName.setText("");

            textViewOutputSKUCreu = findViewById(R.id.textViewOutputSKUCreu);
            textViewOutputSKUCreu.setVisibility(View.INVISIBLE);
            textViewOutputSKUCreu.setText("");

            //mostrar mensaje de error en el Snackbar en colors de color rojo
            Snackbar snackbarError = Snackbar.make(textViewOutputSKUCreu, "Entrada \"" + queryInput + "\" no encontrada.", Snackbar.LENGTH_LONG);
            // snackbar_text is the Material Snackbar's own message view; recolouring it turns only
            // the message red.
            TextView textViewInSnackbar = snackbarError.getView().findViewById(R.id.snackbar_text);
            textViewInSnackbar.setTextColor(Color.RED);
            snackbarError.show();

        } else {
            textViewOutputName = findViewById(R.id.textViewOutputName);
            textViewOutputName.setVisibility(View.VISIBLE);
            textViewOutputName.setText(queryResult[1]);

            textViewOutputSKUCreu = findViewById(R.id.textViewOutputSKUCreu);
            textViewOutputSKUCreu.setVisibility(View.VISIBLE);
            textViewOutputSKUCreu.setText(queryResult[0]);

            Toast.makeText(this, "Busqueda completada", Toast.LENGTH_SHORT).show();
        }
    }

    //regresa un String[] con el skuCreu y el nombre del producto
    private String[] getQueriedCsvColumnFromUri(Uri fileUri, String queryInput) throws IOException {
        boolean queryInCsv = false;
        // Element 0 receives column 3 and element 1 receives column 1, the order showResult
        // expects.
        String[] queryResult = {"", ""};
        ParcelFileDescriptor parcelFileDescriptor;

        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
        } catch (FileNotFoundException e) {
            // do logging of the exception
            e.printStackTrace();
            Log.e(TAG, "File not found.");
            // Returning null rather than throwing lets runQuery keep its empty default.
            return null;
        }

        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        FileReader inputFileReader = new FileReader(fileDescriptor);
        CSVReader reader = new CSVReader(inputFileReader);
        String[] nextLine;

        // The flag stops the scan after the first match, so the earliest matching row wins.
        while (((nextLine = reader.readNext()) != null) && !queryInCsv){
            // Rows with fewer than six fields are skipped, which keeps indices 0 to 5 in range; a
            // four-field row is never compared.
            if (nextLine.length < 6) continue;

            // Columns 0, 1, 2, 4 and 5 are compared without regard to case, and column 3 never is.
            // Empty cells are skipped, so an empty query matches nothing. For a query "abc" and
            // the row ["ABC","Name","x","123","",""], column 0 matches and the result is
            // {"123","Name"}.
            if(!nextLine[0].isEmpty() && nextLine[0].equalsIgnoreCase(queryInput)){
                queryResult[0] = nextLine[3];
                queryResult[1] = nextLine[1];
                queryInCsv = true;
            }else if(!nextLine[1].isEmpty() && nextLine[1].equalsIgnoreCase(queryInput)){
                queryResult[0] = nextLine[3];
                queryResult[1] = nextLine[1];
                queryInCsv = true;
            }else if(!nextLine[2].isEmpty() && nextLine[2].equalsIgnoreCase(queryInput)){
                queryResult[0] = nextLine[3];
                queryResult[1] = nextLine[1];
                queryInCsv = true;
            }else if(!nextLine[4].isEmpty() && nextLine[4].equalsIgnoreCase(queryInput)){
                queryResult[0] = nextLine[3];
                queryResult[1] = nextLine[1];
                queryInCsv = true;
            }else if(!nextLine[5].isEmpty() && nextLine[5].equalsIgnoreCase(queryInput)) {
                queryResult[0] = nextLine[3];
                queryResult[1] = nextLine[1];
                queryInCsv = true;
            }
        }
        // Closing the reader before the descriptor releases the CSV and file readers on the normal
        // path.
        reader.close();
        parcelFileDescriptor.close();

        return queryResult;
    }

    //metodo para obtener el nombre del archivo .csv
    private String getFilename(Uri fileUri) {
        String result = null;
        int cut;

        // For a content URI this is the path part only. Keeping the text after the last '/' turns
        // "/document/dir/stock.csv" into "stock.csv", and a path without '/' is returned whole.
        result = fileUri.getPath();
        cut = result.lastIndexOf('/');

        if (cut != -1) {
            result = result.substring(cut + 1);
        }

        return result;
    }
}
