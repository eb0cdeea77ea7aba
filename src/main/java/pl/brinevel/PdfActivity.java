/*
 * Shows a PDF held in memory and closes with RESULT_CANCELED when its button is pressed. The
 * caller must put the document bytes into _Pdf before starting the activity.
 */
package pl.brinevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

public class PdfActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and not cleared by this activity.
     */
    public static byte[] _Pdf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        getAssets();

        final PDFView pdfv = (PDFView) findViewById(R.id.pdfView);

           pdfv
                .fromBytes(_Pdf)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        // Fitting again once the first render is done applies the width to the
                        // loaded pages.
                        pdfv.fitToWidth();
                    }
                })
                .load();

         pdfv.fitToWidth();

        final Button btnZamknij=(Button)findViewById(R.id.btnPdfZamknij);
        btnZamknij.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);

                finish(); //Zamknij okno
            }
        });
    }


}
