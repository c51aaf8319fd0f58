/*
 * Checks the AppWidgetConfigure screen by tapping views by their shown text, then reading back its
 * radio images and the shared preferences it writes. The preferences hold two sets of values.
 * Pending keys ending in "New" are written when a style, font or colour is chosen. Applied keys
 * are filled from the pending ones by Apply, and Revert copies them back into the pending keys.
 * Colours come from a ColorPickerDialog started for a result. pick plays out that round trip by
 * hand.
 */
package net.alrovel.fivetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StyleScreenTest {

    /**
     * Robolectric resets the application between tests, so keys a test does not write read back as
     * the getInt default.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same file and mode as the screen, so reads here see what the screen committed.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(AppWidgetConfigure.FIVE_STUFF, Context.MODE_PRIVATE);

    /** Clicks the view that shows this word, as a user's tap does. */
    private static void tap(View view, String word) {
        // The search is depth-first and does not stop at a match. Every TextView with this exact
        // text gets clicked, so a word shown twice is clicked twice.
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            // Climbs from the label to its nearest clickable ancestor, as a real tap would. The
            // label must sit inside a clickable View, since each parent is cast to View.
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), word);
            }
        }
    }

    /**
     * Starting at the decor view searches the whole window.
     */
    private static void tap(Activity activity, String word) {
        tap(activity.getWindow().getDecorView(), word);
    }

    private static int radio(Activity activity, int id) {
        // getCreatedFromResId reports which drawable resource the ImageView was given. Radios are
        // therefore compared by the btn_radio_on or btn_radio_off id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private AppWidgetConfigure open() {
        // setupActivity runs the activity through create, start and resume, so the screen has read
        // the preferences before any tap.
        return Robolectric.setupActivity(AppWidgetConfigure.class);
    }

    @Test
    public void choosingAStyleOrAFontMarksItsRadioAndSavesItAsPending() {
        AppWidgetConfigure screen = open();
        // With nothing stored, the phrase style and font 8 start out marked.
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.imageViewStylePhraseCheckbox));
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.config_radio_font_8));
        tap(screen, "Number: 5 45");
        tap(screen, "mot");
        assertEquals(R.drawable.btn_radio_off, radio(screen, R.id.imageViewStylePhraseCheckbox));
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.imageViewStyleNumberCheckbox));
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.config_radio_font_3));
        assertEquals(R.drawable.btn_radio_off, radio(screen, R.id.config_radio_font_8));
        // Number style is stored as 2 and the font labelled mot as 3, but only in the pending
        // keys. The applied Clockstyle is not written, so reading it with default 1 gives 1.
        assertEquals(2, prefs.getInt("ClockstyleNew", 0));
        assertEquals(3, prefs.getInt("fontNew", 0));
        assertEquals(1, prefs.getInt("Clockstyle", 1));
    }

    @Test
    public void pendingValuesSurviveLeavingTheScreen() {
        ActivityController<AppWidgetConfigure> controller = Robolectric.buildActivity(AppWidgetConfigure.class).setup();
        tap(controller.get(), "Number: 5 45");
        tap(controller.get(), "sgp");
        // The first instance is destroyed, so the second screen can only rebuild its marks from
        // what was stored.
        controller.pause().stop().destroy();
        AppWidgetConfigure screen = open();
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.imageViewStyleNumberCheckbox));
        assertEquals(R.drawable.btn_radio_on, radio(screen, R.id.config_radio_font_7));
    }

    @Test
    public void colourButtonsOpenThePickerForTextAndBackground() {
        AppWidgetConfigure screen = open();
        tap(screen, "Text colour");
        ShadowActivity.IntentForResult text = shadowOf(screen).getNextStartedActivityForResult();
        // The result comes back under these request codes: 1 for the text colour, 2 for the
        // background.
        assertEquals(1, text.requestCode);
        assertEquals(ColorPickerDialog.class.getName(), text.intent.getComponent().getClassName());
        tap(screen, "Background");
        assertEquals(2, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Opens the picker from the screen's button, moves the wheel to the colour (not when 0), leaves by the
     * word given (Back when null) and delivers the picker's result to the screen.
     */
    private static ColorPickerDialog pick(AppWidgetConfigure screen, String button, int colour, String leave) {
        tap(screen, button);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ColorPickerDialog picker = Robolectric.buildActivity(ColorPickerDialog.class, request).setup().get();
        // A colour of 0 means the wheel keeps its starting colour, so this helper cannot ask for
        // fully transparent black.
        if (colour != 0) {
            ((ColorPicker) picker.findViewById(R.id.picker)).setColor(colour);
        }
        if (leave == null) {
            picker.onBackPressed();
        } else {
            tap(picker, leave);
        }
        // Both the button and Back must finish the picker before its result code and data are
        // read.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities on its own. The picker's code and
        // data are handed to the screen here, together with the original request intent.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void pickerOkReturnsTheWheelsColourAsPendingAndCancelChangesNothing() {
        AppWidgetConfigure screen = open();
        ColorPickerDialog picker = pick(screen, "Text colour", 0xFF3366CC, "OK");
        // The test compares with the wheel's own reading rather than 0xFF3366CC, since the wheel
        // may not hold the exact colour it was given.
        int colour = ((ColorPicker) picker.findViewById(R.id.picker)).getColor();
        assertEquals(colour, ((TextView) screen.findViewById(R.id.textViewPreview5new)).getCurrentTextColor());
        assertEquals(colour, prefs.getInt("textColorNew", 0));

        // Cancel and Back both end with RESULT_CANCELED, and backgroundColorNew still reads 0
        // after both.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(screen, "Background", 0xFF00CC00, "Cancel")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(screen, "Background", 0xFF00CC00, null)).getResultCode());
        assertEquals(0, prefs.getInt("backgroundColorNew", 0));

        // If the wheel is never moved, OK still returns its starting colour. That colour is
        // non-zero and becomes the pending background.
        int shown = ((ColorPicker) pick(screen, "Background", 0, "OK").findViewById(R.id.picker)).getColor();
        assertNotEquals(0, shown);
        assertEquals(shown, prefs.getInt("backgroundColorNew", 0));
    }

    @Test
    public void applyMakesPendingAppliedAndRedrawsTheWidgets() {
        // The pending values are committed before the screen opens, so it starts from them.
        prefs.edit().putInt("textColorNew", 0xFF112233).putInt("backgroundColorNew", 0xFF445566)
                .putInt("ClockstyleNew", 2).putInt("fontNew", 4).commit();
        AppWidgetConfigure screen = open();
        tap(screen, "Apply");
        assertEquals(0xFF112233, prefs.getInt("TextColor5", 0));
        assertEquals(0xFF445566, prefs.getInt("BackgroundColor5", 0));
        assertEquals(2, prefs.getInt("Clockstyle", 0));
        assertEquals(4, prefs.getInt("font", 0));
        // Apply starts UpdateService so the widgets are drawn with the applied values, then closes
        // the screen.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void revertPutsTheAppliedValuesBackInPending() {
        // Pending colours and font are set to 1 so the test can see Revert overwrite them.
        // ClockstyleNew is left unset.
        prefs.edit().putInt("TextColor5", 0xFF112233).putInt("BackgroundColor5", 0xFF445566).putInt("Clockstyle", 2)
                .putInt("font", 4).putInt("textColorNew", 1).putInt("backgroundColorNew", 1).putInt("fontNew", 1).commit();
        AppWidgetConfigure screen = open();
        tap(screen, "Revert");
        assertEquals(0xFF112233, prefs.getInt("textColorNew", 0));
        assertEquals(0xFF445566, prefs.getInt("backgroundColorNew", 0));
        assertEquals(2, prefs.getInt("ClockstyleNew", 0));
        assertEquals(4, prefs.getInt("fontNew", 0));
        assertTrue(screen.isFinishing());
    }
}
