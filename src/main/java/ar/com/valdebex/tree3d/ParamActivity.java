/*
 * Collects drawing parameters from fourteen seek bars and two check boxes, keeps a text label
 * beside each bar in step with its value, and starts DrawActivity with them. onCreate inflates the
 * layout, attaches one shared change listener to every bar, then fills the controls with the first
 * preset. loadDefaults1 and loadDefaults2 reset the controls to two presets read from integer
 * resources; the second is the first with some random, level and flower values replaced. drawTree
 * copies each control's raw state into intent extras as strings and starts the drawing activity.
 */
package ar.com.valdebex.tree3d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Holds no fields: all state lives in the views, which are looked up by id each time they are
 * needed, so the layout ids are the only link between the methods.
 */
public class ParamActivity extends AppCompatActivity {

    /**
     * The listener is attached before loadDefaults1 runs, so setting default progress goes through
     * the same label logic as a user drag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored statically before the layout is set, so any code run during setup already sees
        // the context in AppData. The application's, so that no finished activity is kept.
        AppData.context = getApplicationContext();

        setTitle(getTitle() + " - v1.0.6");
        setContentView(R.layout.activity_param);

        // One listener serves all bars and picks the label and format by the bar's id. Length and
        // Width show progress plus one, Quality shows progress plus two, Angle and Levels show
        // progress unchanged, and every other bar shows progress with a percent sign. For example,
        // Length at progress 0 reads "1", and Quality at progress 3 reads "5".
        SeekBar.OnSeekBarChangeListener sbl = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Suffix for the label. It stays empty except for the percent-style bars.
                String s = "";
                TextView tv = null;
                // A copy of progress, so the shown value can be offset without touching the bar's
                // real progress.
                int p = progress;
                // A bar id not listed here leaves tv null, and its label is not updated.
                switch (seekBar.getId()) {
                    case R.id.seekBar_Length:
                        tv = findViewById(R.id.textView_Length);
                        // Shifts the scale so the Length label starts at 1 when the bar is at 0.
                        p++;
                        break;
                    case R.id.seekBar_LengthRate:
                        tv = findViewById(R.id.textView_LengthRate);
                        s += "%";
                        break;
                    case R.id.seekBar_LengthRandom:
                        tv = findViewById(R.id.textView_LengthRandom);
                        s += "%";
                        break;
                    case R.id.seekBar_Width:
                        tv = findViewById(R.id.textView_Width);
                        p++;
                        break;
                    case R.id.seekBar_WidthRate:
                        tv = findViewById(R.id.textView_WidthRate);
                        s += "%";
                        break;
                    case R.id.seekBar_Angle:
                        tv = findViewById(R.id.textView_Angle);
                        break;
                    case R.id.seekBar_AngleRandom:
                        tv = findViewById(R.id.textView_AngleRandom);
                        s += "%";
                        break;
                    case R.id.seekBar_FirstRandom:
                        tv = findViewById(R.id.textView_FirstRandom);
                        s += "%";
                        break;
                    case R.id.seekBar_SecondRandom:
                        tv = findViewById(R.id.textView_SecondRandom);
                        s += "%";
                        break;
                    case R.id.seekBar_ThirdRandom:
                        tv = findViewById(R.id.textView_ThirdRandom);
                        s += "%";
                        break;
                    case R.id.seekBar_Quality:
                        tv = findViewById(R.id.textView_Quality);
                        // Shifts the scale by two, so the lowest Quality label is 2.
                        p += 2;
                        break;
                    case R.id.seekBar_Blue:
                        tv = findViewById(R.id.textView_Blue);
                        s += "%";
                        break;
                    case R.id.seekBar_Levels:
                        tv = findViewById(R.id.textView_Levels);
                        break;
                    case R.id.seekBar_Flowers:
                        tv = findViewById(R.id.textView_Flowers);
                        s += "%";
                        break;
                }
                // Guards against ids not handled by the switch.
                if (tv != null)
                    tv.setText(String.valueOf(p) + s);

            }

            // These two callbacks are required by the listener interface and do nothing here.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // Each bar id must exist in activity_param. A missing one makes findViewById return null,
        // and the next call throws NullPointerException.
        SeekBar seekBarLength = findViewById(R.id.seekBar_Length);
        seekBarLength.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarLengthRate = findViewById(R.id.seekBar_LengthRate);
        seekBarLengthRate.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarLengthRandom = findViewById(R.id.seekBar_LengthRandom);
        seekBarLengthRandom.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarWidth = findViewById(R.id.seekBar_Width);
        seekBarWidth.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarWidthRate = findViewById(R.id.seekBar_WidthRate);
        seekBarWidthRate.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarAngle = findViewById(R.id.seekBar_Angle);
        seekBarAngle.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarAngleRandom = findViewById(R.id.seekBar_AngleRandom);
        seekBarAngleRandom.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarFirstRandom = findViewById(R.id.seekBar_FirstRandom);
        seekBarFirstRandom.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarSecondRandom = findViewById(R.id.seekBar_SecondRandom);
        seekBarSecondRandom.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarThirdRandom = findViewById(R.id.seekBar_ThirdRandom);
        seekBarThirdRandom.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarQuality = findViewById(R.id.seekBar_Quality);
        seekBarQuality.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarBlue = findViewById(R.id.seekBar_Blue);
        seekBarBlue.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarLevels = findViewById(R.id.seekBar_Levels);
        seekBarLevels.setOnSeekBarChangeListener(sbl);

        SeekBar seekBarFlowers = findViewById(R.id.seekBar_Flowers);
        seekBarFlowers.setOnSeekBarChangeListener(sbl);

        // loadDefaults1 does not use its argument. The content root is passed only to fill the
        // View parameter that the click-handler form of the method needs.
        View rootView = findViewById(android.R.id.content);
        loadDefaults1(rootView);

    }

    /**
     * Resets every bar and both check boxes to the first preset. Each label is also written
     * directly, using the same offset and suffix rules as the listener, so it stays correct even
     * if setting an unchanged progress raises no change callback.
     */
    public void loadDefaults1(View view) {
        SeekBar seekBarLength = findViewById(R.id.seekBar_Length);
        // DEFAULT_LENGTH is a progress value, so the label adds one. With a resource of 9, the bar
        // sits at 9 and reads "10".
        seekBarLength.setProgress(getResources().getInteger(R.integer.DEFAULT_LENGTH));
        TextView textViewLength = findViewById(R.id.textView_Length);
        textViewLength.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LENGTH) + 1));

        SeekBar seekBarLengthRate = findViewById(R.id.seekBar_LengthRate);
        seekBarLengthRate.setProgress(getResources().getInteger(R.integer.DEFAULT_LENGTHRATE));
        TextView textViewLengthRate = findViewById(R.id.textView_LengthRate);
        textViewLengthRate.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LENGTHRATE)) + "%");

        SeekBar seekBarLengthRandom = findViewById(R.id.seekBar_LengthRandom);
        seekBarLengthRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_LENGTHRANDOM));
        TextView textViewLengthRandom = findViewById(R.id.textView_LengthRandom);
        textViewLengthRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LENGTHRANDOM)) + "%");

        SeekBar seekBarWidth = findViewById(R.id.seekBar_Width);
        seekBarWidth.setProgress(getResources().getInteger(R.integer.DEFAULT_WIDTH));
        TextView textViewWidth = findViewById(R.id.textView_Width);
        // Same progress-plus-one rule as Length, applied to Width.
        textViewWidth.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_WIDTH) + 1));

        SeekBar seekBarWidthRate = findViewById(R.id.seekBar_WidthRate);
        seekBarWidthRate.setProgress(getResources().getInteger(R.integer.DEFAULT_WIDTHRATE));
        TextView textViewWidthRate = findViewById(R.id.textView_WidthRate);
        textViewWidthRate.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_WIDTHRATE)) + "%");

        SeekBar seekBarAngle = findViewById(R.id.seekBar_Angle);
        seekBarAngle.setProgress(getResources().getInteger(R.integer.DEFAULT_ANGLE));
        TextView textViewAngle = findViewById(R.id.textView_Angle);
        // Angle has no offset and no percent sign, matching the listener's case for it.
        textViewAngle.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_ANGLE)));

        SeekBar seekBarAngleRandom = findViewById(R.id.seekBar_AngleRandom);
        seekBarAngleRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_ANGLERANDOM));
        TextView textViewAngleRandom = findViewById(R.id.textView_AngleRandom);
        textViewAngleRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_ANGLERANDOM)) + "%");

        SeekBar seekBarFirstRandom = findViewById(R.id.seekBar_FirstRandom);
        seekBarFirstRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_FIRSTRANDOM));
        TextView textViewFirstRandom = findViewById(R.id.textView_FirstRandom);
        textViewFirstRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_FIRSTRANDOM)) + "%");

        SeekBar seekBarSecondRandom = findViewById(R.id.seekBar_SecondRandom);
        seekBarSecondRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_SECONDRANDOM));
        TextView textViewSecondRandom = findViewById(R.id.textView_SecondRandom);
        textViewSecondRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_SECONDRANDOM)) + "%");

        SeekBar seekBarThirdRandom = findViewById(R.id.seekBar_ThirdRandom);
        seekBarThirdRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_THIRDRANDOM));
        TextView textViewThirdRandom = findViewById(R.id.textView_ThirdRandom);
        textViewThirdRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_THIRDRANDOM)) + "%");

        SeekBar seekBarQuality = findViewById(R.id.seekBar_Quality);
        // Unlike Length and Width, DEFAULT_QUALITY holds the shown value, so two is subtracted to
        // get the progress. A resource of 5 gives progress 3 and the label "5". A resource below 2
        // would ask for a negative progress.
        seekBarQuality.setProgress(getResources().getInteger(R.integer.DEFAULT_QUALITY) - 2);
        TextView textViewQuality = findViewById(R.id.textView_Quality);
        textViewQuality.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_QUALITY)));

        SeekBar seekBarBlue = findViewById(R.id.seekBar_Blue);
        seekBarBlue.setProgress(getResources().getInteger(R.integer.DEFAULT_BLUE));
        TextView textViewBlue = findViewById(R.id.textView_Blue);
        textViewBlue.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_BLUE)) + "%");

        SeekBar seekBarLevels = findViewById(R.id.seekBar_Levels);
        seekBarLevels.setProgress(getResources().getInteger(R.integer.DEFAULT_LEVELS));
        TextView textViewLevels = findViewById(R.id.textView_Levels);
        // Levels is shown as a bare number, like Angle.
        textViewLevels.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LEVELS)));

        SeekBar seekBarFlowers = findViewById(R.id.seekBar_Flowers);
        seekBarFlowers.setProgress(getResources().getInteger(R.integer.DEFAULT_FLOWERS));
        TextView textViewFlowers = findViewById(R.id.textView_Flowers);
        textViewFlowers.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_FLOWERS)) + "%");

        // Check boxes are reset too: Quality becomes checked and xyz becomes unchecked.
        // loadDefaults2 relies on this because it leaves both boxes alone.
        CheckBox cb = findViewById(R.id.checkBox_Quality);
        cb.setChecked(true);

        cb = findViewById(R.id.checkBox_xyz);
        cb.setChecked(false);
    }

    /**
     * Applies the first preset, then replaces seven of its values with the second set of
     * resources: LengthRandom, AngleRandom, the three numbered randoms, Levels and Flowers.
     * Length, LengthRate, Width, WidthRate, Angle, Quality, Blue and both check boxes keep their
     * first-preset values. loadDefaults1 must run first, or those values would stay as the user
     * left them.
     */
    public void loadDefaults2(View view) {
        loadDefaults1(view);

        SeekBar seekBarLengthRandom = findViewById(R.id.seekBar_LengthRandom);
        // The label is written directly after setProgress for the same reason as in loadDefaults1.
        seekBarLengthRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_LENGTHRANDOM2));
        TextView textViewLengthRandom = findViewById(R.id.textView_LengthRandom);
        textViewLengthRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LENGTHRANDOM2)) + "%");

        SeekBar seekBarAngleRandom = findViewById(R.id.seekBar_AngleRandom);
        seekBarAngleRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_ANGLERANDOM2));
        TextView textViewAngleRandom = findViewById(R.id.textView_AngleRandom);
        textViewAngleRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_ANGLERANDOM2)) + "%");

        SeekBar seekBarFirstRandom = findViewById(R.id.seekBar_FirstRandom);
        seekBarFirstRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_FIRSTRANDOM2));
        TextView textViewFirstRandom = findViewById(R.id.textView_FirstRandom);
        textViewFirstRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_FIRSTRANDOM2)) + "%");

        SeekBar seekBarSecondRandom = findViewById(R.id.seekBar_SecondRandom);
        seekBarSecondRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_SECONDRANDOM2));
        TextView textViewSecondRandom = findViewById(R.id.textView_SecondRandom);
        textViewSecondRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_SECONDRANDOM2)) + "%");

        SeekBar seekBarThirdRandom = findViewById(R.id.seekBar_ThirdRandom);
        seekBarThirdRandom.setProgress(getResources().getInteger(R.integer.DEFAULT_THIRDRANDOM2));
        TextView textViewThirdRandom = findViewById(R.id.textView_ThirdRandom);
        textViewThirdRandom.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_THIRDRANDOM2)) + "%");

        SeekBar seekBarLevels = findViewById(R.id.seekBar_Levels);
        // Levels keeps its bare-number format in this preset too.
        seekBarLevels.setProgress(getResources().getInteger(R.integer.DEFAULT_LEVELS2));
        TextView textViewLevels = findViewById(R.id.textView_Levels);
        textViewLevels.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_LEVELS2)));

        SeekBar seekBarFlowers = findViewById(R.id.seekBar_Flowers);
        seekBarFlowers.setProgress(getResources().getInteger(R.integer.DEFAULT_FLOWERS2));
        TextView textViewFlowers = findViewById(R.id.textView_Flowers);
        textViewFlowers.setText(String.valueOf(getResources().getInteger(R.integer.DEFAULT_FLOWERS2)) + "%");
    }

    /**
     * Builds an intent from the current control state and starts DrawActivity. The extra keys and
     * their string encoding are all the started activity receives from this screen.
     */
    public void drawTree(View view) {

        Intent i = new Intent(this, DrawActivity.class);

        SeekBar seekBarLength = findViewById(R.id.seekBar_Length);
        // Sends the raw progress, not the shown value. A Length label of "10" is sent as "9", and
        // the offset of one is not applied here.
        i.putExtra("Length", Integer.toString(seekBarLength.getProgress()));

        SeekBar seekBarLengthRate = findViewById(R.id.seekBar_LengthRate);
        i.putExtra("LengthRate", Integer.toString(seekBarLengthRate.getProgress()));

        SeekBar seekBarLengthRandom = findViewById(R.id.seekBar_LengthRandom);
        i.putExtra("LengthRandom", Integer.toString(seekBarLengthRandom.getProgress()));

        SeekBar seekBarWidth = findViewById(R.id.seekBar_Width);
        // Width is also sent without its shown offset of one.
        i.putExtra("Width", Integer.toString(seekBarWidth.getProgress()));

        SeekBar seekBarWidthRate = findViewById(R.id.seekBar_WidthRate);
        i.putExtra("WidthRate", Integer.toString(seekBarWidthRate.getProgress()));

        SeekBar seekBarAngle = findViewById(R.id.seekBar_Angle);
        i.putExtra("Angle", Integer.toString(seekBarAngle.getProgress()));

        SeekBar seekBarAngleRandom = findViewById(R.id.seekBar_AngleRandom);
        i.putExtra("AngleRandom", Integer.toString(seekBarAngleRandom.getProgress()));

        SeekBar seekBarFirstRandom = findViewById(R.id.seekBar_FirstRandom);
        i.putExtra("FirstRandom", Integer.toString(seekBarFirstRandom.getProgress()));

        SeekBar seekBarSecondRandom = findViewById(R.id.seekBar_SecondRandom);
        i.putExtra("SecondRandom", Integer.toString(seekBarSecondRandom.getProgress()));

        SeekBar seekBarThirdRandom = findViewById(R.id.seekBar_ThirdRandom);
        i.putExtra("ThirdRandom", Integer.toString(seekBarThirdRandom.getProgress()));

        SeekBar seekBarQuality = findViewById(R.id.seekBar_Quality);
        // Quality is likewise sent as progress. A label of "5" goes out as "3".
        i.putExtra("Quality", Integer.toString(seekBarQuality.getProgress()));

        SeekBar seekBarBlue = findViewById(R.id.seekBar_Blue);
        // Percent-style bars send the bare number without the percent sign.
        i.putExtra("Blue", Integer.toString(seekBarBlue.getProgress()));

        SeekBar seekBarLevels = findViewById(R.id.seekBar_Levels);
        i.putExtra("Levels", Integer.toString(seekBarLevels.getProgress()));

        SeekBar seekBarFlowers = findViewById(R.id.seekBar_Flowers);
        i.putExtra("Flowers", Integer.toString(seekBarFlowers.getProgress()));

        CheckBox cb = findViewById(R.id.checkBox_Quality);
        // Check box states are sent as the strings "true" or "false", not as boolean extras.
        i.putExtra("QualLow", Boolean.toString(cb.isChecked()));

        cb = findViewById(R.id.checkBox_xyz);
        i.putExtra("XYZ", Boolean.toString(cb.isChecked()));

        // Starts the activity. This screen stays on the back stack and keeps its current values.
        startActivity(i);
    }
}
