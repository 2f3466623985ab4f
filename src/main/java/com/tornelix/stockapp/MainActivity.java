/*
 * Lets the user pick any openable document through the system picker; when a pick succeeds it
 * keeps the Uri in a static field and opens SearchActivity, which reads that field. A cancelled
 * pick leaves the field as it was and opens nothing.
 */
package com.tornelix.stockapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static final int READ_REQUEST_CODE = 42;

    //el archivo .csv seleccionado, que lee SearchActivity
    public static Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void selectFileButtonHandler(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    //si se ha elegido un archivo se guarda su Uri y se abre el buscador
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == RESULT_OK) {
            // The Uri is stored before SearchActivity starts, so the field is already set when
            // that screen reads it.
            fileUri = resultData.getData();
            startActivity(new Intent(this, SearchActivity.class));
        }
    }
}
