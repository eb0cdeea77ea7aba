/*
 * Shows a preview image of a pattern with its title, number, size, colour count and fabric, hiding
 * each detail row when its text is blank. The pattern and the rendered bitmap live in static
 * fields. SetPattern stores the pattern and drops the old bitmap, and Init must run before the
 * activity starts so the image view gets a bitmap. Details come from the locally saved download
 * record matching the pattern number when one exists; otherwise they are computed from the pattern
 * itself.
 */
package pl.brinevel;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.brinevel.common.patterndrawing.PreviewRenderer;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.localdata.AppDatabase;
import pl.brinevel.localdata.LocalDownloadedPattern;
import pl.brinevel.localdata.LocalDownloadedPatternDAO;

public class PatternPreviewActivity extends AppCompatActivity
{
	private static Pattern _Pattern = null;
	private static Bitmap _Bitmap = null;

	/**
	 * Clearing the bitmap forces the next Init to render this pattern.
	 */
	public static void SetPattern (Pattern pattern)
	{
		_Pattern = pattern;
		_Bitmap = null;
	}
	public static boolean isInited ()
	{
		return _Bitmap != null;
	}
	private static Bitmap getBitmap ()
	{
		return _Bitmap;
	}
	/**
	 * Renders once at the full display width and height from the system resources; later calls
	 * keep the cached bitmap until SetPattern clears it.
	 */
	public static void Init ()
	{
		if (_Bitmap == null)
		{
			Resources resources = Resources.getSystem();
			DisplayMetrics dm = resources.getDisplayMetrics();
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			_Bitmap = PreviewRenderer.renderPreview(_Pattern, w, h);
		}
	}



	private Button btnZamknij = null;
	private ImageView imgPreview = null;
	private TextView txtWymiary = null;
	private TextView txtLkolorow = null;
	private TextView txtTytul = null;
	private TextView txtNumer = null;
	private TextView txtKolorKanwy = null;
	private TableRow trTytul = null;
    private TableRow trNumer = null;
    private TableRow trKolorKanwy = null;
	private AppDatabase localdb = null;
	private LocalDownloadedPatternDAO dao = null;



	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_pattern_preview);

		String index;
        String title;
        String sSize;
        String sColCount;
        String sKolorKanwy;


		Resources resources = getResources ();



		// The database is taken from a static on MainActivity, so that activity must have set it
		// before this screen opens.
		localdb = MainActivity.localdb;
		dao = localdb.localDownloadedPatternDao();

        txtWymiary = findViewById(R.id.txtWymiary);
        txtLkolorow = findViewById(R.id.txtLKolorow);
		txtTytul = findViewById(R.id.txtTytul);
		txtNumer = findViewById(R.id.txtNumer);
		txtKolorKanwy = findViewById(R.id.txtKolorkanwy);

		trTytul = findViewById(R.id.trTytul);
        trNumer = findViewById(R.id.trNumer);
        trKolorKanwy = findViewById(R.id.trKolorKanwy);

		if (_Pattern != null)
		{
            String patternIndex = _Pattern.getPatternNumber();

			LocalDownloadedPattern dp = null;
            // A blank number skips the lookup; otherwise the trimmed number is the key, so " 123 "
            // and "123" find the same record.
            if (! patternIndex.trim ().equals(""))
            {
                dp = dao.get(patternIndex.trim());
            }
			if (dp != null)
			{
                title = dp.Title;
                // Numbers that are blank or start with PAT_ are left out, which hides the number
                // row further down.
                if ((dp.Index == null) || (dp.Index.trim ().equals("")) || (dp.Index.trim ().startsWith ("PAT_")))
                {
                    index = "";
                }
                else
                {
                    index = resources.getString(R.string.download_pattern_index) + ": " + dp.Index;
                }
				sSize = resources.getString(R.string.download_pattern_size) + ": " + dp.Size;
				sColCount = resources.getString(R.string.download_pattern_col_count) + ": " + dp.ColorCount;
				// Without a stored fabric the fabric text stays empty and its row is hidden.
				if (dp.Fabric != null)
				{
					sKolorKanwy = resources.getString(R.string.download_pattern_fabric) + ": " + dp.Fabric;
				}
				else
				{
					sKolorKanwy = "";
				}
			}
			else
			{
			    title = _Pattern.getPatternTitle ();
                if ((_Pattern.getPatternNumber () == null) || (_Pattern.getPatternNumber().trim ().equals("")) || (! _Pattern.getPatternNumber().trim ().startsWith ("PAT_")))
                {
                    index = "";
                }
                else
                {
                    index = resources.getString(R.string.download_pattern_index) + ": " + _Pattern.getPatternNumber();
                }
				double width, height;

				String sSizeIN = "";
				String sSizeCM	= "";

				// Only one of the two extra size texts is filled, picked by the pattern's unit,
				// and the other stays empty when they are joined.
				switch (_Pattern.getPatternSizeUnit ())
				{
					case Inch:
						// Example: 140 stitches on 14 ct fabric give 140 / 14 = 10.00 in.
						width = _Pattern.getWidth() / _Pattern.getFabricDensity();
						height = _Pattern.getHeight() / _Pattern.getFabricDensity();
						sSizeIN = "\r\n" + "(" + String.format ("%.2f", width) + "x" + String.format ("%.2f", height) + " in - " + resources.getString(R.string.fabric) + " " + String.format ("%.0f", _Pattern.getFabricDensity()) + " ct)";
						break;
					case Centimeter:
						// Example: 140 stitches on 14 ct fabric give 140 * 2.54 / 14 = 25.40 cm.
						width = _Pattern.getWidth() * 2.54 / _Pattern.getFabricDensity();
						height = _Pattern.getHeight() * 2.54 / _Pattern.getFabricDensity();
						sSizeCM = "\r\n" + "(" + String.format ("%.2f", width) + "x" + String.format ("%.2f", height) + " cm - " + resources.getString(R.string.fabric) + " " + String.format ("%.0f", _Pattern.getFabricDensity()) + " ct)";
						break;
				}
				// The stitch size is printed with no decimals, for example 140x100, followed by
				// the physical size on a new line.
				sSize = resources.getString(R.string.download_pattern_size) + ": " + String.format ("%.0f", (double) _Pattern.getWidth()) + "x" + String.format ("%.0f", (double) _Pattern.getHeight()) + sSizeIN + sSizeCM;
				sColCount = resources.getString(R.string.download_pattern_col_count) + ": " + String.format ("%.0f", (double)_Pattern.getPaletteEntries().getCount());
				// Patterns without a download record have no fabric text, so the fabric row is
				// hidden for them.
				sKolorKanwy = "";
            }
            txtWymiary.setText (sSize);
            txtLkolorow.setText (sColCount);

			if ((title.isEmpty()) || title.trim().equals (""))
			{
				txtTytul.setText ("");
				trTytul.setVisibility (View.GONE);
			}
			else
			{
				txtTytul.setText (title);
				trTytul.setVisibility (View.VISIBLE);
			}

			if ((index.isEmpty()) || index.trim().equals (""))
			{
				txtNumer.setText ("");
				trNumer.setVisibility (View.GONE);
			}
			else
			{
				txtNumer.setText (index);
				trNumer.setVisibility (View.VISIBLE);
			}

			if ((sKolorKanwy.isEmpty()) || sKolorKanwy.trim().equals (""))
			{
				txtKolorKanwy.setText ("");
				trKolorKanwy.setVisibility (View.GONE);
			}
			else
			{
				txtKolorKanwy.setText (sKolorKanwy);
				trKolorKanwy.setVisibility (View.VISIBLE);
			}
		}
		else
		{
			// With no pattern, all text is cleared and the optional rows are hidden.
			txtTytul.setText ("");
			txtNumer.setText ("");
            txtWymiary.setText ("");
            txtLkolorow.setText ("");
			txtKolorKanwy.setText ("");
			trTytul.setVisibility (View.GONE);
			trNumer.setVisibility (View.GONE);
			trKolorKanwy.setVisibility (View.GONE);
		}

		imgPreview = findViewById(R.id.imgPreview);
		// The image comes from the bitmap Init rendered; if Init has not run since SetPattern, it
		// is null and no image is shown.
		imgPreview.setImageBitmap (getBitmap());

		btnZamknij = findViewById (R.id.btnZamknij);
		btnZamknij.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent ();
				setResult (RESULT_CANCELED, intent);
				finish ();
			}
		});
	}

	public static Bitmap get_Bitmap()
	{
		return _Bitmap;
	}
}
