/*
 * Scans one QR code with the back camera and hands its text back through the static ScanResult
 * with RESULT_OK, or finishes with RESULT_CANCELED on close, denied permission or a camera that
 * fails to start. onStart checks the camera permission and either asks for it or calls RunCodeScan
 * at once; a grant rebuilds the layout and then starts the scan. RunCodeScan ties a barcode
 * detector to a camera source and starts the camera when the preview surface appears, and onStop
 * releases the camera source so the next onStart builds a new one.
 */
package pl.brinevel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;

public class ScanCodeActivity extends AppCompatActivity {

    /**
     * Reset to empty each time a scan starts, so after a cancel it holds no code from an earlier
     * scan.
     */
    public static String ScanResult = "";

    //Kamera i jej callback z ostatniego RunCodeScan, zwalniane w onStop
    private CameraSource cameraSource = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, so this comes before
        // init.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    //tworzymy layout ale kazde wywolanie initll zresetuje ustawienia skanu
    private void init()
    {
        // Setting the layout again gives a new SurfaceView with no callback from an earlier scan
        // attached.
        setContentView(R.layout.activity_scan_code);

        final Button btnSCZamknij = (Button) findViewById(R.id.btnSCZamknij);
        btnSCZamknij.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitCodeScan();
            }
        });
    }

    //Sprawdzenie uprawnien do kamery
    @Override
    protected void onStart() {
        super.onStart();

        ArrayList<String> list = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.CAMERA);
        }

        // Request code 0 is not checked in onRequestPermissionsResult, which handles any answer
        // the same way.
        if (list.size() > 0) {
            ActivityCompat.requestPermissions(this
                    , list.toArray(new String[0])
                    , 0);
        }
        else { //Uruchom skan jezeli uprawnienia OK
            RunCodeScan();
        }
    }

    //Sprawdz czy uprawnienia zostaly nadane
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //Ustawiane przy odmowie; przerwane zadanie nie daje wynikow i liczy sie jak odmowa
        boolean anyDenied = (grantResults.length == 0);
        // A single refusal among the results is enough to close the scanner.
        for (int grantResult : grantResults) anyDenied |= grantResult != PackageManager.PERMISSION_GRANTED;

        if (anyDenied)
        {
            ExitCodeScan();
        }
        else {
            // onStart asked for permission instead of scanning, so the scan is started here after
            // the grant.
            init();
            RunCodeScan();
        }
    }


    //Zwolnij kamere i detektor; onStart tworzy je od nowa
    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback keeps a later surface creation from starting the released camera;
        // a null cameraSource means no scan was started since the last stop.
        if (cameraSource != null) {
            ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().removeCallback(surfaceCallback);
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void ExitCodeScan() {

        //Zwroc wynik
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);

        //Zamknij okno
        finish();
    }


    private void RunCodeScan() {

        ScanResult = "";

        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        final BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        final CameraSource mCameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        // Held in a final local for the callbacks and in cameraSource so onStop can release it.
        cameraSource = mCameraSource;

        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {

                // start needs the CAMERA permission, so without it the camera stays off and
                // nothing is scanned.
                if (ActivityCompat.checkSelfPermission(ScanCodeActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mCameraSource.start(surfaceView.getHolder());
                    } catch (IOException | RuntimeException ie) {
                        //Kamera nie ruszyla (brak lub zajeta): skan nie zadziala
                        ExitCodeScan();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stopping on surface loss frees the camera but keeps the source, so
                // surfaceCreated can start it again when the surface returns.
                mCameraSource.stop();
            }
        });

        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // The first code seen ends the scan; when several are detected together, the one
                // at index 0 is taken.
                if (barcodes.size() > 0) {

                    ScanResult = barcodes.valueAt(0).rawValue;

                    //Zwroc wynik
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);

                    //Zamknij okno
                    finish();
                }
            }
        });

    }
}
