/*
 * Shows a form that turns a bitmap into a stitch pattern. The caller puts the image in the static
 * Picture before starting the activity. The user picks a thread palette, a size, a measuring unit,
 * a fabric density, a colour count and algorithms, and pressing generate packs them into a new
 * Params and finishes with RESULT_OK. Sizes are typed in the chosen unit and converted to stitch
 * counts through the fabric density. Text watchers keep the size label, the width/height
 * proportion link and the generate button up to date, while the AllowWChange/AllowHChange flags
 * stop the two size watchers from rewriting each other.
 */
package pl.brinevel;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.brinevel.editor.patterngenerating.PatternGeneratorParameters;
import pl.brinevel.editor.threadpalettes.ThreadPaletteManager;
import pl.brinevel.framework.ColorReductionMode;
import pl.brinevel.framework.DitheringMode;
import pl.brinevel.framework.PatternSizeUnit;
import pl.brinevel.framework.threads.ThreadPalette;

public class GeneratePatternActivity extends AppCompatActivity
{
	//In/out arguments
	public static Bitmap Picture = null;
	/**
	 * Filled only by the generate button, with a new object each time; the cancel path finishes
	 * without touching it.
	 */
	public static PatternGeneratorParameters Params = null;

	/**
	 * The thread palette spinner, whose items are shown through ThreadPalette.toString by the
	 * ArrayAdapter.
	 */
	private Spinner cmbZestaw = null;
	/**
	 * Fabric spinner of KanwyItem entries, whose OczekNaCal either fills txtOczekNaCal or unlocks
	 * it for manual entry.
	 */
	private Spinner cmbRodzajKanwy = null;
	/**
	 * Position 0, 1 or anything else maps to a ColorReductionMode in getColorReductionMode.
	 */
	private Spinner cmbAlgorytm = null;
	private Spinner cmbDithering = null;
	/**
	 * Positions 0, 1 and 2 select stitches, centimetres and inches in its selection listener.
	 */
	private Spinner cmbJednostkaMiary = null;
	/**
	 * Stitches per inch; read only when the unit is not stitches.
	 */
	private EditText txtOczekNaCal = null;
	/**
	 * Width and height are shown in the current unit, with no decimals for stitches and two
	 * decimals otherwise.
	 */
	private EditText txtSzerokosc = null;
	private EditText txtWysokosc = null;
	private EditText txtLKolorow = null;
	private CheckBox chkProporcje = null;
	/**
	 * Shows the size in stitches and, for cm or inch units, the converted physical size too.
	 */
	private TextView lblWymiary = null;
	/**
	 * These two rows are hidden in stitch mode, where fabric density plays no part.
	 */
	private TableRow trKanwa = null;
	private TableRow trLOczek = null;
	/**
	 * Enabled or disabled only by SetButtons.
	 */
	private Button btnGeneruj = null;
	private Button btnAnuluj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_pattern);

		Resources res = getResources();

		cmbJednostkaMiary = (Spinner)findViewById(R.id.cmbJednostkaMiary);
		cmbZestaw = (Spinner)findViewById(R.id.cmbZestaw);
		cmbRodzajKanwy = (Spinner)findViewById(R.id.cmbRodzajKanwy);
		cmbAlgorytm = (Spinner)findViewById(R.id.cmbAlgorytm);
		cmbDithering = (Spinner)findViewById(R.id.cmbDithering);
		chkProporcje = (CheckBox)findViewById(R.id.chkProporcje);
		txtOczekNaCal = (EditText)findViewById(R.id.txtOczekNaCal);
		txtSzerokosc = (EditText)findViewById(R.id.txtSzerokosc);
		txtWysokosc = (EditText)findViewById(R.id.txtWysokosc);
		txtLKolorow = (EditText)findViewById(R.id.txtLKolorow);
		lblWymiary = (TextView)findViewById(R.id.lblWymiary);
		trKanwa = (TableRow)findViewById(R.id.trKanwa);
		trLOczek = (TableRow)findViewById(R.id.trLOczek);

		{
			// The system display metrics give the full screen size, independent of this activity's
			// configuration.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// The shorter side is used, so the preview keeps the same height in portrait and
			// landscape.
			double baseSize = screenWidth > screenHeight ? screenHeight : screenWidth;

			ImageView imgObraz = (ImageView)this.findViewById(R.id.imgObraz);
			imgObraz.setImageBitmap(Picture);
			// For example, a 1080 x 1920 screen gives a preview 720 pixels high.
			imgObraz.getLayoutParams().height = (int)(baseSize / 1.5);
			imgObraz.requestLayout();
		}

		// The unit is still the default stitches here, so both fields start at "100".
		txtWysokosc.setText(String.format("%.0f", ConvertFromStitchCount(100)));
		txtSzerokosc.setText(String.format("%.0f", ConvertFromStitchCount(100)));

		//Uzupełnij listę zestawów nici
		ArrayList<ThreadPalette> threadPalettes = ThreadPaletteManager.getInstance(this).getThreadPalettes().getArray();
		ArrayAdapter<ThreadPalette> dataAdapterThreadPalettes = new ArrayAdapter<ThreadPalette>(this, android.R.layout.simple_spinner_item, threadPalettes);
		dataAdapterThreadPalettes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbZestaw.setAdapter(dataAdapterThreadPalettes);

		//Uzupełnij listę rodzajów kanwy
		ArrayList<KanwyItem> fabrics = new ArrayList<>();
		// The label prefix is localised, while the count text in each entry stays fixed.
		String format_kanwy = res.getString(R.string.fabric_count) + ":";

		fabrics.add(new KanwyItem(format_kanwy + " 10 (10 ct) - (40/10 cm)", 10));
		fabrics.add(new KanwyItem(format_kanwy + " 11 (11 ct) - (44/10 cm)", 11));
		fabrics.add(new KanwyItem(format_kanwy + " 12 (12 ct) - (48/10 cm)", 12));
		fabrics.add(new KanwyItem(format_kanwy + " 14 (14 ct) - (54/10 cm)", 14));
		fabrics.add(new KanwyItem(format_kanwy + " 15 (15 ct) - (60/10 cm)", 15));
		fabrics.add(new KanwyItem(format_kanwy + " 16 (16 ct) - (64/10 cm)", 16));
		fabrics.add(new KanwyItem(format_kanwy + " 18 (18 ct) - (70/10 cm)", 18));
		fabrics.add(new KanwyItem(format_kanwy + " 20 (20 ct) - (80/10 cm)", 20));
		fabrics.add(new KanwyItem(format_kanwy + " 22 (22 ct) - (87/10 cm)", 22));
		fabrics.add(new KanwyItem(format_kanwy + " 25 (25 ct) - (100/10 cm)", 25));
		fabrics.add(new KanwyItem(format_kanwy + " 27 (27 ct) - (107/10 cm)", 27));
		fabrics.add(new KanwyItem(format_kanwy + " 28 (28 ct) - (112/10 cm)", 28));
		fabrics.add(new KanwyItem(format_kanwy + " 30 (30 ct) - (120/10 cm)", 30));
		fabrics.add(new KanwyItem(format_kanwy + " 32 (32 ct) - (126/10 cm)", 32));
		fabrics.add(new KanwyItem(format_kanwy + " 35 (35 ct) - (140/10 cm)", 35));
		fabrics.add(new KanwyItem(format_kanwy + " 50 (50 ct) - (200/10 cm)", 50));
		fabrics.add(new KanwyItem(format_kanwy + " 55 (55 ct) - (220/10 cm)", 55));
		// A density of 0 marks the manual-entry entry; the fabric listener enables the density
		// field for it.
		fabrics.add(new KanwyItem(res.getString(R.string.fabric_count_other), 0));

		ArrayAdapter<KanwyItem> dataAdapterKanwy = new ArrayAdapter<KanwyItem>(this, android.R.layout.simple_spinner_item, fabrics);
		dataAdapterKanwy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbRodzajKanwy.setAdapter(dataAdapterKanwy);

		btnGeneruj = (Button)findViewById(R.id.btnGeneruj);
		btnGeneruj.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// SetButtons keeps this button disabled while no palette with colours is selected,
				// so palette is not null here.
				ThreadPalette palette = (ThreadPalette)cmbZestaw.getSelectedItem();
				Params = new PatternGeneratorParameters();
				Params.Picture = Picture;
				Params.Colors = palette.getThreadColors();
				// Width and height go out already converted to stitch counts, never below 1.
				Params.Width = getPatternWidth();
				Params.Height = getPatternHeight();
				Params.ColorCount = getPatternColorCount();
				Params.Dithering = getDitheringMode();
				Params.ColorReduction = getColorReductionMode();
				Params.SizeUnit = getSizeUnit();
				// Returns 0 in stitch mode, whatever the density field holds.
				Params.FabricDensity = getFabricDensity();

				Intent result = new Intent();
				// The result Intent carries no data; the parameters are passed through the static
				// Params field.
				setResult(RESULT_OK, result);
				finish();
			}
		});

		btnAnuluj = (Button)findViewById(R.id.btnAnuluj);
		btnAnuluj.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent result = new Intent();
				setResult(RESULT_CANCELED, result);
				finish();
			}
		});

		txtSzerokosc.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every edit, even when the change came from the height watcher.
				DisplayTotalSize();

				if (chkProporcje.isChecked())
				{
					// Cleared by the height watcher while it writes this field, so a width it
					// derived does not recompute the height in turn.
					if (AllowWChange)
					{
						double val = 0;
						try
						{
							// Works in the typed unit with no stitch conversion, so the ratio
							// holds in any unit; for example, an 800 x 600 picture (aspect 1.33)
							// with width 100 gives height 75.
							val = getPatternWidthUnconverted() / getConstraintProportionsAspectRatio();
						}
						catch (Exception ex) {}
						if (val < 0) val=0;

						// Clearing AllowHChange makes the height watcher fired by the next call
						// skip its own recompute.
						AllowHChange=false;
						setPatternHeightUnconverted(val);
						AllowHChange=true;
					}
				}

				SetButtons();
			}
		});

		txtWysokosc.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Mirror of the width watcher: height times aspect gives the width, e.g. 75 x 1.33
				// gives 100.
				DisplayTotalSize();

				if (chkProporcje.isChecked())
				{
					if (AllowHChange)
					{
						double val = 0;
						try
						{
							val = getPatternHeightUnconverted() * getConstraintProportionsAspectRatio();
						}
						catch (Exception ex) {}
						if (val < 0) val=0;

						AllowWChange=false;
						setPatternWidthUnconverted(val);
						AllowWChange=true;
					}
				}

				SetButtons();
			}
		});

		// Density changes alter the converted sizes and the density check in SetButtons, so both
		// are refreshed.
		txtOczekNaCal.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				DisplayTotalSize();
				SetButtons();
			}
		});

		// Only the colour count check in SetButtons depends on this field.
		txtLKolorow.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				SetButtons();
			}
		});

		// Runs on both checking and unchecking, and either way recomputes the height from the
		// current width and aspect.
		chkProporcje.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (getPatternWidth() <= 0)
				{
					setPatternWidth(0);
				}

				double h = 0;
				try
				{
					h = (getPatternWidthUnconverted() / getConstraintProportionsAspectRatio());
				}
				catch (Exception ex) {}
				if (h < 0) h = 0;

				// The height watcher must not push a width back while this derived height is
				// written.
				AllowHChange = false;
				setPatternHeightUnconverted(h);
				AllowHChange = true;

				SetButtons();
			}
		});

		cmbJednostkaMiary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Both sizes are read as stitch counts before the unit changes, because
				// getPatternWidth/getPatternHeight convert with the unit in force when called.
				int w = getPatternWidth();
				int h = getPatternHeight();

				//Zamiana jednostek miary
				switch(cmbJednostkaMiary.getSelectedItemPosition())
				{
					// Case 0 also hides the density rows; cases 1 and 2 show them.
					case 0:
						setSizeUnit(PatternSizeUnit.Stitch);
						trKanwa.setVisibility(View.GONE);
						trLOczek.setVisibility(View.GONE);
						break;
					case 1:
						setSizeUnit(PatternSizeUnit.Centimeter);
						trKanwa.setVisibility(View.VISIBLE);
						trLOczek.setVisibility(View.VISIBLE);
						break;
					case 2:
						setSizeUnit(PatternSizeUnit.Inch);
						trKanwa.setVisibility(View.VISIBLE);
						trLOczek.setVisibility(View.VISIBLE);
						break;
				}

				// Rewrites the same stitch count in the new unit; for example, 100 stitches at 14
				// ct become 18.14 cm. If the density is 0, the converted value is 0.
				setPatternWidth(w);
				// Without this the height watcher would recompute the width from the rounded height.
				AllowHChange = false;
				setPatternHeight(h);
				AllowHChange = true;
				SetButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Called for the initial selection too, so the default fabric fills the density field
		// before the user edits anything.
		cmbRodzajKanwy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				KanwyItem wybrane_kanwy = (KanwyItem)cmbRodzajKanwy.getSelectedItem();
				// A real fabric locks the field and writes its count; the manual entry clears the
				// field so the user must type a density.
				if (wybrane_kanwy.OczekNaCal > 0)
				{
					txtOczekNaCal.setEnabled(false);
					setFabricDensity(wybrane_kanwy.OczekNaCal);
				}
				else
				{
					txtOczekNaCal.setEnabled(true);
					txtOczekNaCal.setText("");
				}
				SetButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Switching palettes can change whether the chosen palette has colours, so the button
		// state is rechecked.
		cmbZestaw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SetButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		//Ustaw domyślne wartości
		txtLKolorow.setText("30");
		// Needs Picture to be set before the activity is created. The aspect is width divided by
		// height, and setting it rescales the height if the proportions box is checked.
		setConstraintProportionsAspectRatio((double)Picture.getWidth() / (double)Picture.getHeight());
		cmbRodzajKanwy.setSelection(0);
		cmbJednostkaMiary.setSelection(0);
		// Position 2 falls through to MulticriteriaElimination, and position 1 below selects
		// FloydSteinberg.
		cmbAlgorytm.setSelection(2);
		cmbDithering.setSelection(1);

		SetButtons();
	}

	/**
	 * Konwersja rozmiarów z biżącej jednostki do liczby oczek
	 * @param size Wymagany rozmiar
	 * @return Liczba oczek odpowiadająca rozmiarowi
	 */
	private double ConvertToStitchCount(double size)
	{
		// Stitches per inch; it is 0 in stitch mode or when the density field is empty or
		// unparsable.
		double stitchPerUnit = getFabricDensity();

		double result = 0;
		switch(getSizeUnit())
		{
			// Centimetres use 2.54 cm per inch, so 10 cm at 14 ct is 10 x 14 / 2.54 = 55.1,
			// rounded to 55 stitches.
			case Centimeter:
				if (stitchPerUnit > 0)
				{
					result = size * stitchPerUnit;
					result /= 2.54;
					result = Math.round(result);
				}
				break;
			// Inches multiply directly, so 4 in at 14 ct gives 56 stitches.
			case Inch:
				if (stitchPerUnit > 0)
				{
					result = size * stitchPerUnit;
					result = Math.round(result);
				}
				break;
			// In stitch mode the value passes through unrounded; callers round it.
			default:
				result = size;
				break;
		}

		return result;
	}

	/**
	 * Konwersja z liczby oczek na biżącą jednostkę
	 * @param size Oczka do konwersji
	 * @return Liczba biżących jednostek
	 */
	private double ConvertFromStitchCount(double size)
	{
		// The inverse of ConvertToStitchCount, without rounding, so a round trip can drift
		// slightly: 18.14 cm at 14 ct gives 99.98, which getPatternWidth rounds back to 100.
		double stitchPerUnit = getFabricDensity();

		double result = 0;
		switch(getSizeUnit())
		{
			case Centimeter:
				if (stitchPerUnit > 0)
				{
					// With a density of 0, both physical units return 0 instead of dividing by
					// zero.
					result = size * 2.54;
					result /= stitchPerUnit;
				}
				break;
			case Inch:
				if (stitchPerUnit > 0)
				{
					result = size / stitchPerUnit;
				}
				break;
			default:
				result = size;
				break;
		}

		return result;
	}

	private void DisplayTotalSize()
	{
		// Both values are already stitch counts, never below 1.
		double w = getPatternWidth();
		double h = getPatternHeight();

		String ws = String.format("%.0f", w) + " x " + String.format("%.0f", h);

		if (getSizeUnit() != PatternSizeUnit.Stitch)
		{
			w = ConvertFromStitchCount(w);
			h = ConvertFromStitchCount(h);
			// Example at 14 ct in centimetres: "55 x 41 (9.98 x 7.44 cm)".
			ws += " (" + String.format("%.2f", w) + " x " + String.format("%.2f", h) + " ";

			switch(getSizeUnit())
			{
				case Centimeter:
					ws += "cm";
					break;
				case Inch:
					ws += "in";
					break;
			}

			ws += ")";
		}

		lblWymiary.setText(ws);
	}

	/**
	 * The current unit, shared by every conversion, getter and setter below; it is changed only by
	 * the unit spinner.
	 */
	private PatternSizeUnit _SizeUnit = PatternSizeUnit.Stitch;
	private PatternSizeUnit getSizeUnit()
	{
		return _SizeUnit;
	}
	private void setSizeUnit(PatternSizeUnit SizeUnit)
	{
		_SizeUnit = SizeUnit;
	}

	private double getFabricDensity()
	{
		//Jeśli rozmiar w oczkach to zagęszczenie wynosi 0
		if (getSizeUnit() == PatternSizeUnit.Stitch)
		{
			return 0;
		}
		else
		{
			// String.format and this parser both use the default locale, so the decimal separator
			// written to the fields parses back.
			NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
			double val = 0;
			try
			{
				// An empty or unparsable field throws, leaving val at 0.
				val = format.parse(txtOczekNaCal.getText().toString()).doubleValue();
			}
			catch (Exception ex) {}
			if (val < 0) val = 0;

			return val;
		}
	}

	/**
	 * Writes two decimals, e.g. 14 becomes "14.00" in a dot locale. The density watcher then also
	 * refreshes the label and buttons.
	 */
	public void setFabricDensity(double FabricDensity)
	{
		txtOczekNaCal.setText(String.format("%.2f", FabricDensity));
		DisplayTotalSize();
	}

	private int getPatternWidth()
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		// Starts at 1, so an empty or unparsable field yields a one-stitch width.
		int val = 1;
		try
		{
			double dval = format.parse(txtSzerokosc.getText().toString()).doubleValue();
			dval = ConvertToStitchCount(dval);
			val = (int)Math.round(dval);
		}
		catch (Exception ex) {}
		// Also catches a density of 0 in cm or inch mode, where the conversion returns 0.
		if (val < 1) val = 1;

		return val;
	}

	/**
	 * Takes a stitch count and shows it in the current unit, which fires the width watcher.
	 */
	private void setPatternWidth(int PatternWidth)
	{
		if (getSizeUnit() == PatternSizeUnit.Stitch)
		{
			txtSzerokosc.setText(String.format("%.0f", ConvertFromStitchCount(PatternWidth)));
		}
		else
		{
			txtSzerokosc.setText(String.format("%.2f", ConvertFromStitchCount(PatternWidth)));
		}

		DisplayTotalSize();
	}

	/**
	 * Same parsing and clamping as getPatternWidth, applied to the height field.
	 */
	private int getPatternHeight()
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		int val = 1;
		try
		{
			double dval = format.parse(txtWysokosc.getText().toString()).doubleValue();
			dval = ConvertToStitchCount(dval);
			val = (int)Math.round(dval);
		}
		catch (Exception ex) {}
		if (val < 1) val = 1;

		return val;
	}

	private void setPatternHeight(int PatternHeight)
	{
		if (getSizeUnit() == PatternSizeUnit.Stitch)
		{
			txtWysokosc.setText(String.format("%.0f", ConvertFromStitchCount(PatternHeight)));
		}
		else
		{
			txtWysokosc.setText(String.format("%.2f", ConvertFromStitchCount(PatternHeight)));
		}

		DisplayTotalSize();
	}

	/**
	 * Returns the field exactly as typed in the current unit, with no stitch conversion; it is 0
	 * when empty.
	 */
	private double getPatternWidthUnconverted()
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		double val = 0;
		try
		{
			val = format.parse(txtSzerokosc.getText().toString()).doubleValue();
		}
		catch (Exception ex) {}
		if (val < 0) val = 0;

		return val;
	}

	/**
	 * Writes a value that is already in the current unit, rounded for display only.
	 */
	private void setPatternWidthUnconverted(double PatternWidthUnconverted)
	{
		if (getSizeUnit() == PatternSizeUnit.Stitch)
		{
			txtSzerokosc.setText(String.format("%.0f", PatternWidthUnconverted));
		}
		else
		{
			txtSzerokosc.setText(String.format("%.2f", PatternWidthUnconverted));
		}

		DisplayTotalSize();
	}

	private double getPatternHeightUnconverted()
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		double val = 0;
		try
		{
			val = format.parse(txtWysokosc.getText().toString()).doubleValue();
		}
		catch (Exception ex) {}
		if (val < 0) val = 0;

		return val;
	}

	private void setPatternHeightUnconverted(double PatternHeightUnconverted)
	{
		if (getSizeUnit() == PatternSizeUnit.Stitch)
		{
			txtWysokosc.setText(String.format("%.0f", PatternHeightUnconverted));
		}
		else
		{
			txtWysokosc.setText(String.format("%.2f", PatternHeightUnconverted));
		}

		DisplayTotalSize();
	}

	/**
	 * intValue drops any fraction, so "30.7" gives 30; an empty field gives 0, which SetButtons
	 * rejects.
	 */
	private int getPatternColorCount()
	{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		int val = 0;
		try
		{
			val = format.parse(txtLKolorow.getText().toString()).intValue();
		}
		catch (Exception ex) {}
		if (val < 0) val = 0;

		return val;
	}

	private void setPatternColorCount(int ColorCount)
	{
		txtLKolorow.setText(String.format("%.0f", ColorCount));
	}

	/**
	 * The width-to-height ratio used to keep proportions. It starts at 1 and is replaced from
	 * Picture in onCreate.
	 */
	private double _Aspect=1;
	private double getConstraintProportionsAspectRatio()
	{
		return _Aspect;
	}
	/**
	 * Rescales the height from the width straight away when proportions are locked, as the
	 * checkbox listener does.
	 */
	private void setConstraintProportionsAspectRatio(double ConstraintProportionsAspectRatio)
	{
		_Aspect = ConstraintProportionsAspectRatio;

		//Zmiana wysokości po zmianie szerokości
		if (chkProporcje.isChecked())
		{
			if (getPatternWidth() <= 0)
			{
				setPatternWidth(0);
			}

			double h = 0;
			try
			{
				h = getPatternWidthUnconverted() / getConstraintProportionsAspectRatio();
			}
			catch (Exception ex) {}
			if (h < 0) h = 0;

			AllowHChange=false;
			setPatternHeightUnconverted(h);
			AllowHChange=true;
		}
	}

	/**
	 * Re-entry guards for the two size watchers. Each one is cleared only for the duration of a
	 * programmatic write to the other field, then restored.
	 */
	private boolean AllowWChange = true;
	private boolean AllowHChange = true;

	/**
	 * Position 0 gives Popularity, 1 gives Elimination, and any other position, including none,
	 * gives MulticriteriaElimination.
	 */
	public ColorReductionMode getColorReductionMode()
	{
		ColorReductionMode result = ColorReductionMode.MulticriteriaElimination;

		if (cmbAlgorytm.getSelectedItemPosition() == 0)
		{
			result = ColorReductionMode.Popularity;
		}
		else if (cmbAlgorytm.getSelectedItemPosition() == 1)
		{
			result = ColorReductionMode.Elimination;
		}

		return result;
	}

	/**
	 * Only position 0 turns dithering off; every other position gives FloydSteinberg.
	 */
	public DitheringMode getDitheringMode()
	{
		DitheringMode result = DitheringMode.FloydSteinberg;

		if (cmbDithering.getSelectedItemPosition() == 0)
		{
			result = DitheringMode.NoDithering;
		}

		return result;
	}

	/**
	 * Every check runs on the current field values, and one failing check is enough to disable
	 * generation.
	 */
	private void SetButtons()
	{
		boolean canGen = true;

		//Lista nici
		ThreadPalette palette = (ThreadPalette)cmbZestaw.getSelectedItem();
		// A palette with no thread colours counts the same as having no palette.
		if (palette == null || palette.getThreadColors().getCount() <= 0)
		{
			canGen = false;
		}

		//Szerokość wzoru
		if (getPatternWidth() <= 0)
		{
			canGen = false;
		}

		//Wysokość wzoru
		if (getPatternHeight() <= 0)
		{
			canGen = false;
		}

		//Liczba kolorów
		if (getPatternColorCount() <= 0)
		{
			canGen = false;
		}

		//Zagęszczenie tkaniny
		if (getFabricDensity() <= 0 && getSizeUnit() != PatternSizeUnit.Stitch)
		{
			// The density matters only for physical units; stitch mode ignores it.
			canGen = false;
		}

		btnGeneruj.setEnabled(canGen);
	}

	/**
	 * One fabric spinner entry: the displayed text and its stitches per inch, where 0 means the
	 * density is typed by hand.
	 */
	private class KanwyItem
	{
		public String Nazwa;
		public double OczekNaCal;

		public KanwyItem(String Nazwa, double OczekNaCal)
		{
			this.Nazwa = Nazwa;
			this.OczekNaCal = OczekNaCal;
		}

		/**
		 * ArrayAdapter shows this text in the spinner.
		 */
		@Override
		public String toString()
		{
			return Nazwa;
		}
	}
}
