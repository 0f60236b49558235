/*
 * Tests the parameter screen, opened through the launcher intent under Robolectric, and provides
 * the launch, bar, label, box and click helpers that DrawActivityTest imports. Parallel arrays
 * pair each bar with its label view, intent extra, default progress and default label, so a single
 * loop checks the whole first default set. The tests move bars and watch the labels, press the
 * Defaults buttons, and check the extras that the Draw button sends.
 */
package ar.com.valdebex.tree3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parameter screen, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamActivityTest {

    // The 14 bars in layout order, with their extras (drawTree) and labels after Defaults 1.
    static final int[] BARS = {R.id.seekBar_Length, R.id.seekBar_LengthRate, R.id.seekBar_LengthRandom,
            R.id.seekBar_Width, R.id.seekBar_WidthRate, R.id.seekBar_Angle, R.id.seekBar_AngleRandom,
            R.id.seekBar_FirstRandom, R.id.seekBar_SecondRandom, R.id.seekBar_ThirdRandom,
            R.id.seekBar_Quality, R.id.seekBar_Blue, R.id.seekBar_Levels, R.id.seekBar_Flowers};
    /**
     * LABELS, EXTRAS, DEFAULT_PROGRESS and DEFAULT_LABELS all follow BARS' index order, so a new
     * bar needs an entry at the same place in all five.
     */
    static final int[] LABELS = {R.id.textView_Length, R.id.textView_LengthRate, R.id.textView_LengthRandom,
            R.id.textView_Width, R.id.textView_WidthRate, R.id.textView_Angle, R.id.textView_AngleRandom,
            R.id.textView_FirstRandom, R.id.textView_SecondRandom, R.id.textView_ThirdRandom,
            R.id.textView_Quality, R.id.textView_Blue, R.id.textView_Levels, R.id.textView_Flowers};
    static final String[] EXTRAS = {"Length", "LengthRate", "LengthRandom", "Width", "WidthRate", "Angle",
            "AngleRandom", "FirstRandom", "SecondRandom", "ThirdRandom", "Quality", "Blue", "Levels", "Flowers"};
    /**
     * A label is not always the progress. Length and Width show progress + 1 (99 as 100, 9 as 10),
     * Quality shows progress + 2 (6 as 8), and the percent bars add a %.
     */
    static final int[] DEFAULT_PROGRESS = {99, 20, 50, 9, 30, 35, 25, 70, 70, 70, 6, 25, 6, 10};
    static final String[] DEFAULT_LABELS = {"100", "20%", "50%", "10", "30%", "35", "25%", "70%", "70%",
            "70%", "8", "25%", "6", "10%"};

    /** Starts the activity that the manifest declares for the launcher. */
    static ParamActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest, not named here, so the cast below
        // fails if another activity becomes the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ParamActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static SeekBar bar(Activity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CheckBox box(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    /** Clicks the button that shows this text, as a user does. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds all views whose text contains this string. The loop then keeps only a Button whose
        // text is exactly equal, and if none matches, button stays null and the test fails on the
        // click.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View button = null;
        for (View view : found)
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) button = view;
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(text, button.performClick());
    }

    static void assertDefaults1(Activity activity) {
        for (int i = 0; i < BARS.length; i++) {
            // The extra's name is the failure message, so a mismatch names its bar.
            assertEquals(EXTRAS[i], DEFAULT_PROGRESS[i], bar(activity, BARS[i]).getProgress());
            assertEquals(EXTRAS[i], DEFAULT_LABELS[i], label(activity, LABELS[i]));
        }
        // In the first set the quality box is on and the axes box is off.
        assertTrue(box(activity, R.id.checkBox_Quality).isChecked());
        assertFalse(box(activity, R.id.checkBox_xyz).isChecked());
    }

    @Test
    public void launcherOpensParamActivityWithTheFirstDefaults() throws Exception {
        ParamActivity activity = launch();

        assertEquals("Tree3D - v1.0.6", activity.getTitle().toString());
        assertEquals("Tree3D - v1.0.6", activity.getSupportActionBar().getTitle().toString());
        // The context stored in AppData is the application's, not the activity's.
        assertEquals(activity.getApplicationContext(), AppData.context);
        assertDefaults1(activity);
    }

    @Test
    public void movingABarUpdatesItsLabel() throws Exception {
        ParamActivity activity = launch();

        // Progress 0 on Length shows 1, progress 62 on Quality shows 64, and Blue and Angle show
        // their progress as it is.
        bar(activity, R.id.seekBar_Length).setProgress(0);
        assertEquals("1", label(activity, R.id.textView_Length));
        bar(activity, R.id.seekBar_Quality).setProgress(62);
        assertEquals("64", label(activity, R.id.textView_Quality));
        bar(activity, R.id.seekBar_Blue).setProgress(100);
        assertEquals("100%", label(activity, R.id.textView_Blue));
        bar(activity, R.id.seekBar_Angle).setProgress(90);
        assertEquals("90", label(activity, R.id.textView_Angle));
    }

    @Test
    public void defaults1RestoresTheFirstSet() throws Exception {
        ParamActivity activity = launch();
        // Every bar goes to 3 and both boxes are flipped, so each value that Defaults 1 restores
        // is a real change.
        for (int id : BARS) bar(activity, id).setProgress(3);
        box(activity, R.id.checkBox_Quality).setChecked(false);
        box(activity, R.id.checkBox_xyz).setChecked(true);

        click(activity, "Defaults 1");

        assertDefaults1(activity);
    }

    @Test
    public void defaults2LoadsTheAlternateSetAndDefaults1RestoresIt() throws Exception {
        ParamActivity activity = launch();

        click(activity, "Defaults 2");

        // Defaults 2 raises the randomness, the branch chances, the levels and the flowers, and
        // each label follows its bar.
        assertEquals(80, bar(activity, R.id.seekBar_LengthRandom).getProgress());
        assertEquals("80%", label(activity, R.id.textView_LengthRandom));
        assertEquals(60, bar(activity, R.id.seekBar_AngleRandom).getProgress());
        assertEquals("60%", label(activity, R.id.textView_AngleRandom));
        for (int id : new int[] {R.id.seekBar_FirstRandom, R.id.seekBar_SecondRandom, R.id.seekBar_ThirdRandom})
            assertEquals(90, bar(activity, id).getProgress());
        assertEquals("90%", label(activity, R.id.textView_ThirdRandom));
        assertEquals(8, bar(activity, R.id.seekBar_Levels).getProgress());
        assertEquals("8", label(activity, R.id.textView_Levels));
        assertEquals(30, bar(activity, R.id.seekBar_Flowers).getProgress());
        // The rest keeps the first set.
        assertEquals(99, bar(activity, R.id.seekBar_Length).getProgress());
        assertEquals("100", label(activity, R.id.textView_Length));

        // Defaults 1 after Defaults 2 brings back every bar, label and box of the first set.
        click(activity, "Defaults 1");
        assertDefaults1(activity);
    }

    @Test
    public void drawSendsTheRawProgressAndTheBoxesAndOpensDrawActivity() throws Exception {
        ParamActivity activity = launch();
        // Both boxes are flipped from their defaults, so the extras are seen to follow the boxes.
        box(activity, R.id.checkBox_Quality).setChecked(false);
        box(activity, R.id.checkBox_xyz).setChecked(true);

        click(activity, "Draw");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        // Each extra carries the raw progress as a string, 99 for Length rather than its label of
        // 100.
        for (int i = 0; i < EXTRAS.length; i++)
            assertEquals(EXTRAS[i], String.valueOf(DEFAULT_PROGRESS[i]), intent.getStringExtra(EXTRAS[i]));
        // QualLow carries the quality box and XYZ the axes box, as the strings "false" and "true".
        assertEquals("false", intent.getStringExtra("QualLow"));
        assertEquals("true", intent.getStringExtra("XYZ"));
    }
}
