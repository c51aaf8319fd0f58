/*
 * Runs UpdateService directly and through the two providers. It checks the words chosen for a
 * time, the bitmaps drawn into each widget layout, the alarm set for the next run and the intents
 * behind the widget's three tap areas. Time is steered by pinTime, which swaps the default time
 * zone so that local time reads the wanted hour and minute; restoreZone undoes this after each
 * test. Settings go in through the same preferences file the service reads. Each run starts from
 * an intent a provider queued or a plain one built here.
 */
package net.alrovel.fivetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * getPixel returns 0 for a fully transparent pixel, so gaps and padding are compared with
     * this.
     */
    private static final int TRANSPARENT = 0;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone is captured when the test instance is built, before any pinTime. Without restoring
     * it, later tests in the same JVM would inherit the pinned zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /** Makes the local time hh:mm:10 from now on, whatever the real time of day. */
    private static void pinTime(int hour, int minute) {
        long day = 24 * 3600000L;
        // The offset is the wanted local millis of the day minus the millis since UTC midnight.
        // Example: wanting 10:12:10 when UTC reads 03:00:00 gives 36730 s − 10800 s = 25930 s, an
        // offset of +7:12:10. Seconds start at 10, so the minute holds for about 50 s.
        long offset = ((hour * 60 + minute) * 60 + 10) * 1000L - System.currentTimeMillis() % day;
        // Folds the offset into −12 h up to +12 h while keeping the same local time of day. For
        // example, −20 h becomes floorMod(−8 h, 24 h) − 12 h = +4 h.
        offset = Math.floorMod(offset + day / 2, day) - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "pinned"));
    }

    private void prefs(String key, int value) {
        // commit writes at once, so the service started next reads the value.
        app.getSharedPreferences(UpdateService.FIVE_STUFF, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    private UpdateService runUpdateService(Intent intent) {
        // create and startCommand run onCreate and onStartCommand in place. get returns the
        // service, so fields such as word5A can be read.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    /** Adds a widget as a launcher does, runs the service start that its provider asked for, returns its view. */
    private View placeWidget(Class<? extends WidgetProvider> provider, int layout) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget makes its provider queue an UpdateService start. The next line
        // replays that start, which fills in the widget's view.
        int id = shadowOf(manager).createWidgets(provider, layout, 1)[0];
        runUpdateService(shadowOf(app).getNextStartedService());
        return shadowOf(manager).getViewFor(id);
    }

    private static Bitmap image(View widget, int id) {
        // Expects the service to have given this ImageView a bitmap, so the drawable is a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap strip() {
        return image(placeWidget(Widget5Provider4x1.class, R.layout.widget_layout_4x1), R.id.imageviewABC);
    }

    /**
     * Sets the applied style and the time, then runs the service with a plain intent and no widget
     * placed.
     */
    private UpdateService words(int style, int hour, int minute) {
        prefs("Clockstyle", style);
        pinTime(hour, minute);
        return runUpdateService(new Intent(app, UpdateService.class));
    }

    private void assertWords(String expected, int style, int hour, int minute) {
        UpdateService service = words(style, hour, minute);
        // The words are joined with single spaces, and Java writes a null field as null.
        assertEquals(expected, service.word5A + " " + service.word5B + " " + service.word5C);
    }

    @Test
    public void alarmReceiverStartsUpdateService() {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void providerUpdateStartsUpdateService() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidgets(Widget5Provider3x2.class, R.layout.widget_layout_3x2, 1);
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void strip4x1ShowsTheWordsInTheDefaultColoursInOneRow() {
        pinTime(10, 12); // quarter past 10: 7, 4 and 2 letters, each 8 + 18 per letter wide
        View widget = placeWidget(Widget5Provider4x1.class, R.layout.widget_layout_4x1);
        Bitmap strip = image(widget, R.id.imageviewABC);
        // Each word takes 8 + 18 per letter: 7 letters give 134, past gives 80 and the 2-letter 10
        // gives 44, so the strip is 258 wide.
        assertEquals(134 + 80 + 44, strip.getWidth());
        assertEquals(40, strip.getHeight());
        int rust = app.getResources().getColor(R.color.rust);
        // Points 10 px into each word at mid height fall on rust, the default text colour. Column
        // 135, one pixel into the second word's slot, is still transparent padding.
        assertEquals(rust, strip.getPixel(10, 20));
        assertEquals(rust, strip.getPixel(134 + 10, 20));
        assertEquals(rust, strip.getPixel(134 + 80 + 10, 20));
        assertEquals(TRANSPARENT, strip.getPixel(134 + 1, 20));
        // With no BackgroundColor5 stored, the background image is chalk.
        assertEquals(app.getResources().getColor(R.color.chalk), image(widget, R.id.imageviewBG).getPixel(50, 50));

        pinTime(10, 0); // 10 null oclock: the empty middle word is a gap
        strip = strip();
        // At 10:00, 10 is 44 wide and oclock is 8 + 6 × 18 = 116. The missing middle word still
        // takes 26. Its middle, column 57, is transparent.
        assertEquals(44 + 26 + 116, strip.getWidth());
        assertEquals(TRANSPARENT, strip.getPixel(44 + 13, 20));
    }

    @Test
    public void stack3x2CentresThreeRowsOrSpacesTwo() {
        prefs("TextColor5", 0xFF00FF00);
        prefs("BackgroundColor5", 0xFF0000FF);
        pinTime(10, 33); // 20 fiveto 11: the widest word, fiveto, is 116 wide
        View widget = placeWidget(Widget5Provider3x2.class, R.layout.widget_layout_3x2);
        Bitmap stack = image(widget, R.id.imageviewA);
        // The width is that of the widest word, fiveto at 8 + 6 × 18 = 116, and the height is
        // three rows of 40.
        assertEquals(116, stack.getWidth());
        assertEquals(120, stack.getHeight());
        // Rows cover y 0–40, 40–80 and 80–120, and x 58 is the centre column. The 44-wide 20
        // centred in 116 starts at 36, so column 35 is transparent.
        assertEquals(0xFF00FF00, stack.getPixel(58, 8));
        assertEquals(TRANSPARENT, stack.getPixel(58 - 23, 20)); // 20 is centred
        assertEquals(0xFF00FF00, stack.getPixel(58, 60));
        assertEquals(0xFF00FF00, stack.getPixel(58, 100));
        // The background image takes BackgroundColor5.
        assertEquals(0xFF0000FF, image(widget, R.id.imageviewBG).getPixel(50, 50));

        pinTime(10, 0); // 10 null oclock: rows start a third of a row down and five thirds down
        stack = image(placeWidget(Widget5Provider3x2.class, R.layout.widget_layout_3x2), R.id.imageviewA);
        assertEquals(TRANSPARENT, stack.getPixel(58, 8));
        // A third of a 40-px row is about 13, so the first word covers about 13–53 and the second
        // about 67–107. y 33 and 86 fall inside them; 8, 60 and 112 fall in the gaps.
        assertEquals(0xFF00FF00, stack.getPixel(58, 33));
        assertEquals(TRANSPARENT, stack.getPixel(58, 60));
        assertEquals(0xFF00FF00, stack.getPixel(58, 86));
        assertEquals(TRANSPARENT, stack.getPixel(58, 112));
    }

    @Test
    public void phraseStyleCountsPastThenToTheNextHour() {
        // The cases fit reading the five that minute + 3 falls into. 7 reads as 10 past, 24 as 25
        // past and 32 as 35, written 20 fiveto the next hour. 57 becomes the next hour o'clock,
        // and the 23:01 case shows hour 23 read as 11.
        assertWords("10 past 12", 1, 0, 7);
        assertWords("20 fivepast 3", 1, 15, 24);
        assertWords("half past 3", 1, 3, 31);
        assertWords("20 fiveto 4", 1, 3, 32);
        assertWords("quarter to 11", 1, 10, 44);
        assertWords("12 null oclock", 1, 11, 57);
        assertWords("11 null oclock", 1, 23, 1);
    }

    @Test
    public void numberStyleReadsTensAndFives() {
        // Number style gives the hour on a 12-hour dial, then tens and fives. 22:46 becomes 10 40
        // 5, 0:22 becomes 12 20 5, and 12:59 rolls over to 1 oclock.
        assertWords("10 o 5", 2, 10, 5);
        assertWords("10 null 40", 2, 10, 40);
        assertWords("10 40 5", 2, 22, 46);
        assertWords("12 20 5", 2, 0, 22);
        assertWords("1 null oclock", 2, 12, 59);
    }

    @Test
    public void fontPicksTheWordImagesAndUnknownCodesFallBackToTnr() {
        prefs("TextColor5", 0); // SRC_ATOP with no colour leaves each font's own colour
        prefs("font", 3);
        // Font code 3 gives its own colour. Code 42 matches no font, so the word falls back to the
        // tnr images and their colour.
        assertEquals(0xFF6A1B9A, strip().getPixel(10, 20));
        prefs("font", 42);
        assertEquals(0xFF212121, strip().getPixel(10, 20));
    }

    @Test
    public void nextAlarmIsTheNextBandAtSecond35() {
        // At 10:12 the next band starts at 10:17, and at 10:58 it starts at 11:02. Each alarm is
        // set for second 35 of that minute, in both styles.
        assertNextAlarm(10, 17, 1, 10, 12);
        assertNextAlarm(11, 2, 2, 10, 58);
    }

    private void assertNextAlarm(int hour, int minute, int style, int nowHour, int nowMinute) {
        words(style, nowHour, nowMinute);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar alarm = Calendar.getInstance();
        // Calendar.getInstance uses the pinned default zone, so the trigger is read in the same
        // local time the service saw.
        alarm.setTimeInMillis(shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
        assertEquals(hour, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, alarm.get(Calendar.MINUTE));
        assertEquals(35, alarm.get(Calendar.SECOND));
    }

    @Test
    public void buttonsOpenTheAlarmClockUpdateAndTheStyleScreen() {
        View widget = placeWidget(Widget5Provider4x1.class, R.layout.widget_layout_4x1);
        // Without a stored clock app, the left area starts a plain ACTION_MAIN intent with no
        // component. The centre area starts UpdateService and the right area opens
        // AppWidgetConfigure.
        widget.findViewById(R.id.topclickLeft).performClick();
        Intent alarmClock = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, alarmClock.getAction());
        assertNull(alarmClock.getComponent());
        widget.findViewById(R.id.topclickCenter).performClick();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        widget.findViewById(R.id.topclickRight).performClick();
        assertEquals(AppWidgetConfigure.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This activity is registered with the package manager and its names are stored under
        // PackageName and ClassName. The left area is then expected to start exactly that
        // component.
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        app.getSharedPreferences(UpdateService.FIVE_STUFF, Context.MODE_PRIVATE).edit()
                .putString("PackageName", clock.getPackageName()).putString("ClassName", clock.getClassName()).commit();
        // A widget is placed again so the service runs after the names are stored.
        placeWidget(Widget5Provider4x1.class, R.layout.widget_layout_4x1).findViewById(R.id.topclickLeft).performClick();
        assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
