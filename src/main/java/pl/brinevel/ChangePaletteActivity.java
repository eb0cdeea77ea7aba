/*
 * Lists the named colour palettes of a shared Pattern's versions as radio buttons and, on confirm,
 * switches that pattern to the chosen version. The static SetPattern must run before the activity
 * starts, because onCreate reads the stored pattern to build the list. Confirm returns RESULT_OK
 * and cancel returns RESULT_CANCELED without touching the pattern.
 */
package pl.brinevel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pl.brinevel.framework.patterns.Pattern;

public class ChangePaletteActivity extends AppCompatActivity {

    /**
     * Shared by all instances. When null no buttons are built, so the checked id stays -1 and
     * confirm never calls setVersion.
     */
    private static Pattern _Pattern = null;

    private Button btnZmien = null;
    private Button btnAnuluj = null;
    private RadioGroup rgNowaPaleta = null;

    public static void SetPattern(Pattern pattern){
        _Pattern = pattern;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_palette);

        // These two lists run in parallel, so index i in both describes the same button. For
        // example, versions named "A", "" and "B" give palettes [A, B] and versions [0, 2].
        ArrayList<String> palettes = new ArrayList<String>();
        ArrayList<Integer> versions = new ArrayList<Integer>();
        if (_Pattern != null) {
            for (int i = 0; i < _Pattern.getVersionCount(); i++) {
                String style = getPaletteName(_Pattern.getVersion(i));
                // Because of the trim, names made only of spaces are skipped as well.
                if (!style.trim().equals("")) {
                    palettes.add(style);
                    versions.add(i);
                }
            }
        }

        rgNowaPaleta = (RadioGroup) findViewById(R.id.rgNowaPaleta);
        for (int i=0; i<palettes.size(); i++){
            RadioButton rdBtn = new RadioButton(this);
            // The id is the index of the button's version, and the confirm handler passes it to
            // setVersion.
            rdBtn.setId(versions.get(i));
            rdBtn.setText(palettes.get(i));
            // The first list entry (the negated attribute) covers the unchecked state and draws
            // dark gray; the checked state draws colorPrimary.
            rdBtn.setButtonTintList(new ColorStateList(new int[][]{{
                    -android.R.attr.state_checked
            }, {
                    android.R.attr.state_checked
            }}, new int[]{
                    Color.DKGRAY,
                    this.getResources().getColor(R.color.colorPrimary)
            }));
            rgNowaPaleta.addView(rdBtn);
        }

        // Preselects the first listed version, whatever version the pattern currently uses.
        if (palettes.size() > 0)
            rgNowaPaleta.check(versions.get(0));

        btnZmien = (Button) findViewById(R.id.btnZmien);
        btnZmien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selindex = rgNowaPaleta.getCheckedRadioButtonId();
                if (selindex >= 0)
                    _Pattern.setVersion(selindex);

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        btnAnuluj = (Button) findViewById(R.id.btnAnuluj);
        btnAnuluj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    /**
     * A null pattern or one with no palette entries yields "", which onCreate treats as a version
     * with no palette.
     */
    public static String getPaletteName(Pattern pattern){
        if (pattern != null && pattern.getPaletteEntries().getCount() > 0)
            return pattern.getPaletteEntries().get(0).getThreadColor().getPaletteName();
        return "";
    }
}
