/*
 * Edits a title passed in and out through the static Title field: the caller sets it, the screen
 * prefills the text box, and Save writes the edited text back and returns RESULT_OK. Cancel
 * returns RESULT_CANCELED and leaves Title as the caller set it.
 */
package pl.brinevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SavePatternActivity extends AppCompatActivity {

    private Button btnZapisz = null;
    private Button btnAnuluj = null;
    private EditText txtTytul = null;
    /**
     * Shared with the caller in both directions; no Intent extras carry the title.
     */
    public static String Title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pattern);

        txtTytul = (EditText) findViewById(R.id.txtTytul);
        txtTytul.setText(Title);

        btnZapisz = (Button) findViewById(R.id.btnZapisz);
        btnZapisz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Zwroc wynik
                Title = txtTytul.getText().toString();

                // A title made only of spaces is replaced by the no_title string resource.
                if(Title == null || Title.trim().equals(""))
                    Title = getResources().getString(R.string.no_title);

                Intent i = new Intent();
                setResult(RESULT_OK, i);

                finish(); //Zamknij okno
            }
        });

        btnAnuluj = (Button) findViewById(R.id.btnAnuluj);
        btnAnuluj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Zwroc wynik
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);

                finish(); //Zamknij okno
            }
        });

    }
}
