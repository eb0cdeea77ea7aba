/*
 * Displays one catalogue pattern, taken from the static dpattern field set before launch, and lets
 * the user download it for free or buy it first. The button's action depends on download_state:
 * state 1 fetches the image and then the file, and state 2 starts a purchase through
 * PaymentManager, whose completion triggers the same image-then-file fetch. A fetched file is
 * copied with the pattern's metadata into a local database row through the database held by
 * MainActivity, and a dialog then offers to close the screen with RESULT_OK. PaymentManager's
 * setup callback requests the product price, which is written to the price label on the UI thread.
 */
package pl.brinevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import pl.brinevel.localdata.AppDatabase;
import pl.brinevel.localdata.LocalDownloadedPattern;
import pl.brinevel.localdata.LocalDownloadedPatternDAO;
import pl.brinevel.model.DownloadedPattern;

public class BuyPatternDetailsActivity extends AppCompatActivity {
    /**
     * Must be assigned before this activity starts; when it is null the labels stay as laid out
     * and the button stays in state 0, which does nothing on click.
     */
    public static DownloadedPattern dpattern;
    private ImageView imvImage = null;
    private TextView txtNazwa = null;
    private TextView txtIndeks = null;
    private TextView txtRozmiar = null;
    private TextView txtLKolorow = null;
    private TextView txtCena = null;
    private TextView txtKanwa = null;
    /**
     * Only values 1 and 2 trigger work in the click handler; any other value makes the button
     * inert.
     */
    private int download_state = 0; //0 oznacza ze juz pobrany 1 ze moze pobrac a 2 ze pobieranie claci za wzor
    private Button btnPobierz = null;

    //dostep do lokalnej bazy danych
    private AppDatabase localdb = null;
    private LocalDownloadedPatternDAO dao = null;
    private PaymentManager pmanager = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pattern_details);
        // Reuses the database instance held statically by MainActivity, so that field must be
        // initialised before this screen opens.
        localdb = MainActivity.localdb;
        dao = localdb.localDownloadedPatternDao();
        imvImage = (ImageView) findViewById(R.id.imvBPRVImage);
        txtNazwa = (TextView) findViewById(R.id.txtBPRVNazwa);
        txtIndeks = (TextView) findViewById(R.id.txtBPRVIndeks);
        txtRozmiar = (TextView) findViewById(R.id.txtBPRVRozmiar);
        txtLKolorow = (TextView) findViewById(R.id.txtBPRVLkolorow);
        txtCena = (TextView) findViewById(R.id.txtBPRVCena);
        txtKanwa = (TextView) findViewById(R.id.txtBPRVKanwa);
        btnPobierz = (Button) findViewById(R.id.btnBPDPobierz);
        btnPobierz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (download_state == 1) {
                    //pobieramy wzor
                    if (dpattern != null) {
                        // The file is requested only after the image callback returns, and only
                        // the file bytes are handed to zapiszWzor.
                        dpattern.GetImage(new DownloadedPattern.GetImageCompleteListener() {
                            @Override
                            public void OnComplete(byte[] image) {
                                dpattern.GetFile(new DownloadedPattern.GetFileCompleteListener() {
                                    @Override
                                    public void OnComplete(byte[] file) {
                                        zapiszWzor(file);
                                    }
                                });

                            }
                        });
                    }

                } else if (download_state == 2) {
                    // Buying passes the pattern's PriceCode as the product code; the download
                    // itself waits for the order callback.
                    pmanager.OrderProduct(dpattern.PriceCode);
                }
            }
        });
        // Starts in state 0 so the button is inert until the pattern's state is worked out below.
        setDownloadState(0);
        //przygotowanie zdjecia
        View iv = findViewById(R.id.rlBPRVImage);
        // The image frame's height is set to the shorter side of the system display in pixels,
        // e.g. 1080 on a 1080x2340 screen in either orientation.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        double d = 0;
        if (width > height) {
            d = height;
        } else {
            d = width;
        }
        iv.getLayoutParams().height = (int) d;
        iv.requestLayout();
        pmanager = new PaymentManager(this);
        pmanager.setSetupCompleteListener(new PaymentManager.SetupCompleteListener() {
            @Override
            public void OnComplete() {
                // The price is requested only for a non-blank PriceCode; free patterns keep the
                // free label set further down.
                if (dpattern != null && dpattern.PriceCode != null && !dpattern.PriceCode.trim().equals("")) {
                    pmanager.GetProductPrice(dpattern.PriceCode);
                }

            }
        });
        pmanager.setOrderCompleteListener(new PaymentManager.OrderCompleteListener() {
            @Override
            public void OnComplete(boolean done) {
                // When done is false the state stays at 2, so the buy button still works for
                // another attempt.
                if (done) {
                    //platnosc zakonczona - pobieramy wzor
                    if (dpattern != null) {
                        dpattern.GetImage(new DownloadedPattern.GetImageCompleteListener() {
                            @Override
                            public void OnComplete(byte[] image) {
                                dpattern.GetFile(new DownloadedPattern.GetFileCompleteListener() {
                                    @Override
                                    public void OnComplete(byte[] file) {
                                        zapiszWzor(file);
                                    }
                                });
                            }
                        });

                    }
                }
            }
        });
        pmanager.setPriceCompleteListener(new PaymentManager.PriceCompleteListener() {
            @Override
            public void OnComplete(String value) {
                final String valuep = value;
                // The label is updated through runOnUiThread, so this callback can arrive on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtCena.setText(getResources().getString(R.string.download_pattern_price) + ": " + valuep);
                    }
                });

            }
        });
        if (dpattern != null) {
            // An already downloaded pattern gets state 1, the same as a free one, so its button
            // offers a new download; state 0 is reached only after a successful save.
            boolean downloaded = isPatternAlreadyDownloaded();
            boolean bfree = false;
            // Free means PriceCode is null or blank after trimming, so a PriceCode of "  " counts
            // as free.
            if ((dpattern.PriceCode == null) || (dpattern.PriceCode.trim().equals(""))) {
                bfree = true;
            }
            //sprawdzamy czy wzor byl juz pobrany czy wzor jest darmowy czy platny
            if (downloaded) {
                //wzor juz pobrany
                setDownloadState(1);
            } else if (bfree) {
                //nie pobrany darmowy
                setDownloadState(1);
            } else {
                //wzor platny - do kupienia
                setDownloadState(2);
            }

            //pobieramy zdjecie
            dpattern.GetImage(new DownloadedPattern.GetImageCompleteListener() {
                @Override
                public void OnComplete(byte[] image) {
                    boolean b = false;
                    if (image != null) {
                        try {
                            // Missing or undecodable bytes leave b false and fall back to the
                            // empty placeholder image; exceptions from decoding are swallowed.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                            if (bitmap != null) {
                                b = true;
                                imvImage.setImageBitmap(bitmap);
                            }
                        } catch (Exception ex) {
                        }

                    }
                    if (!b) {
                        imvImage.setImageResource(R.drawable.empty_pattern_image);
                    }

                }
            });
            txtNazwa.setText(dpattern.Title);
            // Each optional field is blanked first and filled only when non-blank, so a missing
            // value shows no label prefix.
            txtIndeks.setText("");
            if ((dpattern.Index != null) && (!dpattern.Index.trim().equals("")))
                txtIndeks.setText(getResources().getString(R.string.download_pattern_index) + ": " + dpattern.Index);
            txtRozmiar.setText("");
            if ((dpattern.Size != null) && (!dpattern.Size.trim().equals("")))
                txtRozmiar.setText(getResources().getString(R.string.download_pattern_size) + ": " + dpattern.Size);
            txtLKolorow.setText("");
            if ((dpattern.ColorCount != null) && (!dpattern.ColorCount.trim().equals("")))
                txtLKolorow.setText(getResources().getString(R.string.download_pattern_col_count) + ": " + dpattern.ColorCount);
            // The price starts empty and is filled either with the free text below or later by the
            // price callback.
            txtCena.setText("");
            txtKanwa.setText("");
            if ((dpattern.Fabric != null) && (!dpattern.Fabric.trim().equals("")))
                txtKanwa.setText(getResources().getString(R.string.download_pattern_fabric) + ": " + dpattern.Fabric);
            //dla darmowego wzoru ustawiamy cene jako darmowa
            if (bfree)
                txtCena.setText(getResources().getString(R.string.download_pattern_price) + ": " + getResources().getString(R.string.download_pattern_free));
        }
        Button btnZamknij = (Button) findViewById(R.id.btnBPDZamknij);
        btnZamknij.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

    }

    /**
     * Maps the state to the button caption; a value outside 0 to 2 is stored but leaves the
     * caption unchanged.
     */
    private void setDownloadState(int state) {
        download_state = state;
        switch (state) {
            case 0:
                btnPobierz.setText(getResources().getString(R.string.download_pattern_downloaded));
                break;
            case 1:
                btnPobierz.setText(getResources().getString(R.string.download_pattern_download));
                break;
            case 2:
                btnPobierz.setText(getResources().getString(R.string.download_pattern_buy));
                break;

        }
    }

    private void zapiszWzor(byte[] file) {
        // A null file means nothing is saved and the current state is kept.
        if (file != null) {
            //ustawiamy wzor na juz pobrany
            setDownloadState(0);
            //zapisujemy wzor w lokalnej bazie dla uzytkownika
            //kopiujemy dane z wzoru
            LocalDownloadedPattern lpattern = new LocalDownloadedPattern();
            // isPatternAlreadyDownloaded later looks saved rows up by Index, so that copied field
            // is what links a catalogue entry to its saved copy.
            lpattern.Title = dpattern.Title;
            lpattern.ProductId = dpattern.ProductId;
            lpattern.Index = dpattern.Index;
            lpattern.Size = dpattern.Size;
            lpattern.ColorCount = dpattern.ColorCount;
            lpattern.Fabric = dpattern.Fabric;
            lpattern.ImagePath = dpattern.ImagePath;
            lpattern.FilePath = dpattern.FilePath;
            lpattern.Image = dpattern.Image;
            lpattern.File = dpattern.File;
            //usuwamy poprzednia kopie wzoru i zapisujemy go ponownie
            dao.delete(lpattern);
            dao.insert(lpattern);
            try {
                // Yes closes with RESULT_OK so the catalogue finishes too; No only dismisses,
                // leaving this screen in state 0. The pattern is already stored by this point, so
                // a failure to show the dialog is ignored.
                AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AbakanDialogTheme)
                        .setTitle(R.string.dialog_pattern_downloaded_title)
                        .setMessage(R.string.dialof_pattern_downloaded_message)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, null);
                ad.show();
            } catch (Exception ex) {

            }


        }
    }

    /**
     * Returns false when no pattern is set; otherwise the answer comes from the DAO lookup by the
     * pattern's Index.
     */
    private boolean isPatternAlreadyDownloaded() {
        boolean ret = false;
        if (dpattern != null) {
            ret = dao.isAlreadyDownloaded(dpattern.Index);
        }
        return ret;
    }
}
