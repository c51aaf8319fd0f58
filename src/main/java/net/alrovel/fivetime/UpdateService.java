/*
 * Turns the current time into a phrase or digits, draws it as images on every placed 4x1 and 3x2
 * home screen widget, and schedules a broadcast to AlarmReceiver for the next minute at which the
 * words change. All work happens inside one onStartCommand call. It reads saved settings, picks
 * three word tokens from the minute and clock style, and sets an exact RTC alarm. It then turns
 * each token into a font-specific drawable, tints the combined image with the text colour and
 * pushes it through RemoteViews. Last, it stops itself.
 */
package net.alrovel.fivetime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Started service only: onBind returns null, so clients cannot bind to it, and the service calls
 * stopSelf at the end of each start request.
 */
public class UpdateService extends Service {

    /**
     * Name of the private SharedPreferences file that holds colours, clock style, font and the
     * alarm clock activity; it is public so the writing side can use the same file.
     */
    public static final String FIVE_STUFF = "FiveStuff";

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Kept as fields so that a later onStartCommand on the same instance can cancel the alarm
     * scheduled by the previous one.
     */
    AlarmManager alarmManager5;
    private PendingIntent pendingIntent5 = null;
    /**
     * Working bitmaps for one redraw; they are set to null again before the method ends.
     */
    Bitmap bitmapTimePhrase5A = null;
    Bitmap bitmapTimePhrase5B = null;
    Bitmap bitmapTimePhrase5C = null;
    Bitmap bitmapStack5 = null;
    Bitmap bitmapStrip5 = null;
    Bitmap bitmapBackground5 = null;
    /**
     * Minute of the hour (0–59) at which the next alarm fires; each branch of the minute table
     * sets it.
     */
    int nextAlarmMin5;
    int bitmapTimePhrase5Aheight = 0;
    int bitmapTimePhrase5Awidth = 0;
    int bitmapTimePhrase5Bwidth = 0;
    int bitmapTimePhrase5Cwidth = 0;
    Paint fillPaint5 = null;
    Paint fillPaintBackground5 = null;
    /**
     * The three token names, one per image slot; the token "null" marks an empty middle slot and
     * is also turned into a resource name like any other token.
     */
    String word5A;
    String word5B;
    String word5C;
    int nextHour5;

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults apply until the configure screen has saved values under these keys.
        SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
        // Settings are read again on every start, so a saved change shows on the next redraw; the
        // colour defaults come from app resources.
        int backgroundColor5 = settings5.getInt("BackgroundColor5", getResources().getColor(R.color.chalk));
        int textColor5 = settings5.getInt("TextColor5", getResources().getColor(R.color.rust));
        // Style 1 gives worded phrases ("quarter past 3") and style 2 gives hour-plus-digits; only
        // these two values set the words and the next alarm minute.
        int clockstyle = settings5.getInt("Clockstyle", 1);
        int font = settings5.getInt("font", 8);
        // Package and activity that a tap on the left area of the widget launches; they are
        // checked against the PackageManager further down.
        String packageName = settings5.getString("PackageName", "com.android.alarmclock");
        String className = settings5.getString("ClassName", "com.android.alarmclock.AlarmClock");
        long alarmAddMillis5 = 0;

        Calendar rightNow5 = Calendar.getInstance();
        int thisMin5 = rightNow5.get(Calendar.MINUTE);
        // Calendar.HOUR counts 0–11, so midnight and noon read as 0 and are shown as 12 below.
        int thisHour5 = rightNow5.get(Calendar.HOUR);
        // nextHour5 is taken before the 0-to-12 mapping, so hour 0 gives 1 and hour 11 gives 12,
        // which keeps the "to" phrases in the 1–12 range.
        nextHour5 = thisHour5 + 1;
        if (thisHour5 == 0) {
            thisHour5 = 12;
        }
        if (nextHour5 == 13) {
            nextHour5 = 1;
        }

// HERE I WILL CALCULATE THE TIMES I'M ALARMING AT BASED ON THE CLOCKSTYLE

        if (clockstyle == 1) {
// Every 5 minutes:
            if (thisMin5 >= 0 && thisMin5 <= 1) {
                // Each window runs from three minutes before a five-minute mark to one minute
                // after it and shows that mark, e.g. 10:23 falls in 22–26 and reads as twenty-five
                // past. nextAlarmMin5 is the first minute of the next window.
                word5A = thisHour5+"";
                // "null" leaves the middle slot empty, so the 3x2 layout draws only two lines.
                word5B = "null";
                word5C = "oclock";
                nextAlarmMin5 = 2;
                alarmAddMillis5 = 0;
            }
            //goto 5..before halfway
            if (thisMin5 >= 2 && thisMin5 <= 6) {
                word5A = "5";
                word5B = "past";
                word5C = thisHour5 + "";
                nextAlarmMin5 = 7;
                alarmAddMillis5 = 0;
            }
            //goto 10..before halfway
            if (thisMin5 >= 7 && thisMin5 <= 11) {
                word5A = "10";
                word5B = "past";
                word5C = thisHour5 + "";
                nextAlarmMin5 = 12;
                alarmAddMillis5 = 0;
            }
            //goto 15..before halfway
            if (thisMin5 >= 12 && thisMin5 <= 16) {
                word5A = "quarter";
                word5B = "past";
                word5C = thisHour5
                        + "";
                nextAlarmMin5 = 17;
                alarmAddMillis5 = 0;
            }
            //goto 20..before halfway
            if (thisMin5 >= 17 && thisMin5 <= 21) {
                word5A = "20";
                word5B = "past";
                word5C = thisHour5 + "";
                nextAlarmMin5 = 22;
                alarmAddMillis5 = 0;
            }
            //goto 25..before halfway
            if (thisMin5 >= 22 && thisMin5 <= 26) {
                word5A = "20";
                // There is no single "25" token; twenty-five past is drawn as "20" followed by
                // "fivepast".
                word5B = "fivepast";
                word5C = thisHour5 + "";
                nextAlarmMin5 = 27;
                alarmAddMillis5 = 0;
            }
            //goto half..before halfway
            if (thisMin5 >= 27 && thisMin5 <= 31) {
                word5A = "half";
                word5B = "past";
                word5C = thisHour5 + "";
                nextAlarmMin5 = 32;
                alarmAddMillis5 = 0;
            }
            //goto 25..after halfway to the next hour
            if (thisMin5 >= 32 && thisMin5 <= 36) {
                // From minute 32 on, the phrase counts toward the next hour, e.g. 10:34 gives
                // "20", "fiveto", "11".
                word5A = "20";
                word5B = "fiveto";
                word5C = "" + nextHour5;
                nextAlarmMin5 = 37;
                alarmAddMillis5 = 0;
            }
            //goto 20..after halfway
            if (thisMin5 >= 37 && thisMin5 <= 41) {
                word5A = "20";
                word5B = "to";
                word5C = "" + nextHour5;
                nextAlarmMin5 = 42;
                alarmAddMillis5 = 0;
            }
            //goto 15..after halfway
            if (thisMin5 >= 42 && thisMin5 <= 46) {
                word5A = "quarter";
                word5B = "to";
                word5C = "" + nextHour5;
                nextAlarmMin5 = 47;
                alarmAddMillis5 = 0;
            }
            //goto 10..after halfway
            if (thisMin5 >= 47 && thisMin5 <= 51) {
                word5A = "10";
                word5B = "to";
                word5C = "" + nextHour5;
                nextAlarmMin5 = 52;
                alarmAddMillis5 = 0;
            }
            //goto 5..after halfway
            if (thisMin5 >= 52 && thisMin5 <= 56) {
                word5A = "5";
                word5B = "to";
                word5C = "" + nextHour5;
                nextAlarmMin5 = 57;
                alarmAddMillis5 = 0;
            }

            //goto the next hour after being busy doing the last alarm
            if (thisMin5 >= 57 && thisMin5 <= 59) {
                // Minutes 57–59 already show the coming hour, e.g. 10:58 shows "11 oclock". The
                // added hour plus minute 2 puts the alarm at 11:02:35, not at 10:02:35, which has
                // already passed.
                word5A = "" + nextHour5;
                word5B = "null";
                word5C = "oclock";
                nextAlarmMin5 = 2;
                alarmAddMillis5 = DateUtils.HOUR_IN_MILLIS;
            }
        }
        // Style 2 shows the hour followed by the minutes as tokens, e.g. 10:23 gives "10", "20",
        // "5", and 10:45 gives "10", "40", "5".
        if (clockstyle == 2) {
// Every 5 minutes:
            if (thisMin5 >= 0 && thisMin5 <= 1) {
                word5A = thisHour5+"";
                word5B = "null";
                word5C = "oclock";
                nextAlarmMin5 = 2;
                alarmAddMillis5 = 0;
            }

            //goto 5
            if (thisMin5 >= 2 && thisMin5 <= 6) {
                word5A = thisHour5 + "";
                // The five past mark uses an "o" token so that 10:04 reads "10", "o", "5".
                word5B = "o";
                word5C = "5";
                nextAlarmMin5 = 7;
                alarmAddMillis5 = 0;
            }

            //goto 10
            if (thisMin5 >= 7 && thisMin5 <= 11) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "10";
                nextAlarmMin5 = 12;
                alarmAddMillis5 = 0;
            }

            //goto 15
            if (thisMin5 >= 12 && thisMin5 <= 16) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "15";
                nextAlarmMin5 = 17;
                alarmAddMillis5 = 0;
            }

            //goto 20
            if (thisMin5 >= 17 && thisMin5 <= 21) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "20";
                nextAlarmMin5 = 22;
                alarmAddMillis5 = 0;
            }
            //goto 25
            if (thisMin5 >= 22 && thisMin5 <= 26) {
                word5A = thisHour5 + "";
                word5B = "20";
                word5C = "5";
                nextAlarmMin5 = 27;
                alarmAddMillis5 = 0;
            }
            //goto half
            if (thisMin5 >= 27 && thisMin5 <= 31) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "30";
                nextAlarmMin5 = 32;
                alarmAddMillis5 = 0;
            }
            //goto 35
            if (thisMin5 >= 32 && thisMin5 <= 36) {
                word5A = thisHour5 + "";
                word5B = "30";
                word5C = "5";
                nextAlarmMin5 = 37;
                alarmAddMillis5 = 0;
            }
            //goto 40
            if (thisMin5 >= 37 && thisMin5 <= 41) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "40";
                nextAlarmMin5 = 42;
                alarmAddMillis5 = 0;
            }
            //goto 45
            if (thisMin5 >= 42 && thisMin5 <= 46) {
                word5A = thisHour5 + "";
                word5B = "40";
                word5C = "5";
                nextAlarmMin5 = 47;
                alarmAddMillis5 = 0;
            }
            //goto 50
            if (thisMin5 >= 47 && thisMin5 <= 51) {
                word5A = thisHour5 + "";
                word5B = "null";
                word5C = "50";
                nextAlarmMin5 = 52;
                alarmAddMillis5 = 0;
            }
            //goto 55
            if (thisMin5 >= 52 && thisMin5 <= 56) {
                word5A = thisHour5 + "";
                word5B = "50";
                word5C = "5";
                nextAlarmMin5 = 57;
                alarmAddMillis5 = 0;
            }
            //goto the next hour after being busy doing the last alarm
            if (thisMin5 >= 57 && thisMin5 <= 59) {
                word5A = "" + nextHour5;
                word5B = "null";
                word5C = "oclock";
                nextAlarmMin5 = 2;
                alarmAddMillis5 = DateUtils.HOUR_IN_MILLIS;
            }
        }


//Stop anything previously scheduled and schedule the next update

        if (alarmManager5 != null) {
            // Only cancels when this instance scheduled the alarm earlier; a fresh instance has a
            // null field and relies on the new alarm below replacing one with an equal
            // PendingIntent.
            alarmManager5.cancel(pendingIntent5);
        }

        Calendar nextAlarm5 = Calendar.getInstance();
        // The time starts from now, plus one hour only in the 57–59 case, and then the minute is
        // replaced. At 10:23 this gives 10:27:35, and at 10:58 it gives 11:02:35.
        nextAlarm5.setTimeInMillis(System.currentTimeMillis() + alarmAddMillis5);
        nextAlarm5.set(Calendar.MINUTE, nextAlarmMin5);
        // Firing 35 seconds into the first minute of the next window means the recomputed minute
        // already falls inside that new window.
        nextAlarm5.set(Calendar.SECOND, 35);
        nextAlarm5.set(Calendar.MILLISECOND, 0);

        alarmManager5 = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent us5 = new Intent(this, AlarmReceiver.class);
        // Same target and request code on every run, so each run produces an equal PendingIntent
        // for the cancel and set calls.
        pendingIntent5 = PendingIntent.getBroadcast(this, 0,
                us5, 0);

        // setExact() is only available from API 19 on
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // RTC does not wake the device, so on a sleeping device the redraw waits until it is
            // awake. Before API 19, set() is exact; from 19 on, set() may be deferred, so setExact
            // keeps the 35-second timing.
            alarmManager5.set(AlarmManager.RTC, nextAlarm5.getTimeInMillis(), pendingIntent5);
        } else {
            alarmManager5.setExact(AlarmManager.RTC, nextAlarm5.getTimeInMillis(), pendingIntent5);
        }

// Gearbutton
        Intent openAWC5 = new Intent(this, AppWidgetConfigure.class);
        openAWC5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Right tap area opens the configure activity; FLAG_ACTIVITY_NEW_TASK is needed because a
        // service starts it, not an activity.
        PendingIntent openAwcPi5 = PendingIntent.getActivity(this, 0, openAWC5, PendingIntent.FLAG_UPDATE_CURRENT);

// Alarm clock button
        // check if the originally selected package still exists
        PackageManager pm = getPackageManager();
        // Starts as a plain launcher intent; a component is attached only if the saved alarm clock
        // activity is found.
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn;
        try {
            cn = new ComponentName(packageName, className);
            //throws NameNotFoundException if the activity is gone
            pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            alarmClockIntent.setComponent(cn);
        } catch (PackageManager.NameNotFoundException e) {
            // When the saved activity is gone, the intent keeps no component; stopSelf only
            // requests a stop, and the rest of this method still runs.
            stopSelf();
        }
        PendingIntent alarmPI5 = PendingIntent.getActivity(this, 0, alarmClockIntent, 0);

// Update button
        Intent startUpdate5 = new Intent(this, UpdateService.class);
        startUpdate5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Centre tap area starts this service again, which redraws at once and schedules the next
        // alarm again.
        PendingIntent pendingStartUpdate5 = PendingIntent.getService(this, 0,
                startUpdate5, PendingIntent.FLAG_UPDATE_CURRENT);


        // generate resource names from timePhrases by using the selected font
        String fontPrefix;
        // Fonts 1–8 each map to a three-letter prefix, and any other value falls back to the same
        // prefix as the default font 8.
        if (font == 1) {
            fontPrefix = "ari";
        } else if (font == 2) {
            fontPrefix = "lin";
        } else if (font == 3) {
            fontPrefix = "mot";
        } else if (font == 4) {
            fontPrefix = "per";
        } else if (font == 5) {
            fontPrefix = "qtz";
        } else if (font == 6) {
            fontPrefix = "sgm";
        } else if (font == 7) {
            fontPrefix = "sgp";
        } else if (font == 8) {
            fontPrefix = "tnr";
        } else {
            fontPrefix = "tnr";
        }

        // The drawable name is prefix, underscore, token, e.g. font 8 with "quarter" looks up
        // tnr_quarter; each token needs a drawable in every font.
        int timePhrase5A = getResources().getIdentifier(fontPrefix + "_" + word5A, "drawable", getPackageName());
        int timePhrase5B = getResources().getIdentifier(fontPrefix + "_" + word5B, "drawable", getPackageName());
        int timePhrase5C = getResources().getIdentifier(fontPrefix + "_" + word5C, "drawable", getPackageName());

        // Got the R.drawable names? Build the bitmaps.
        BitmapFactory.Options options5 = new BitmapFactory.Options();
        options5.inPurgeable = true;
        // ARGB_8888 keeps each token's alpha channel, which the SRC_ATOP tint below depends on.
        options5.inPreferredConfig = Bitmap.Config.ARGB_8888;

        bitmapTimePhrase5A = BitmapFactory.decodeResource(getResources(), timePhrase5A, options5);
        bitmapTimePhrase5B = BitmapFactory.decodeResource(getResources(), timePhrase5B, options5);
        bitmapTimePhrase5C = BitmapFactory.decodeResource(getResources(), timePhrase5C, options5);
        // Only the first token's height is kept; the strip and the stack are both sized from it,
        // so all token images are expected to share one height.
        bitmapTimePhrase5Aheight = bitmapTimePhrase5A.getHeight();
        bitmapTimePhrase5Awidth = bitmapTimePhrase5A.getWidth();
        bitmapTimePhrase5Bwidth = bitmapTimePhrase5B.getWidth();
        bitmapTimePhrase5Cwidth = bitmapTimePhrase5C.getWidth();


// begin calculating and drawing all the home screen images using AppWidgetManager
        AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(this);

// Get the Background
        bitmapBackground5 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvasBackground5 = new Canvas(bitmapBackground5);
        fillPaintBackground5 = new Paint();
        fillPaintBackground5.setColor(backgroundColor5);
        canvasBackground5.drawPaint(fillPaintBackground5);

// Get the ids of all 4x1 widgets and check if non null
        ComponentName thisWidget4x1 = new ComponentName(getBaseContext(), Widget5Provider4x1.class);
        // Holds the ids of every placed 4x1 widget; an empty array skips the loop, but the strip
        // is still drawn.
        int[] allWidgetIds4x1 = appWidgetManager5.getAppWidgetIds(thisWidget4x1);
        if (allWidgetIds4x1 != null) {

// Get the Strip
            bitmapStrip5 = Bitmap.createBitmap(bitmapTimePhrase5Awidth + bitmapTimePhrase5Bwidth + bitmapTimePhrase5Cwidth, bitmapTimePhrase5Aheight, Bitmap.Config.ARGB_8888);
            Canvas canvasStrip5 = new Canvas(bitmapStrip5);
            canvasStrip5.drawBitmap(bitmapTimePhrase5A, 0, 0, null);
            canvasStrip5.drawBitmap(bitmapTimePhrase5B, (bitmapTimePhrase5Awidth), 0, null);
            canvasStrip5.drawBitmap(bitmapTimePhrase5C, (bitmapTimePhrase5Awidth + bitmapTimePhrase5Bwidth), 0, null);


            // A mutable copy is painted with the text colour in SRC_ATOP mode. The colour lands
            // only where the token pixels are non-transparent, so the letter shapes take the
            // chosen colour and the gaps stay clear.
            Bitmap bitmapStrip5A = bitmapStrip5.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvasStrip5A = new Canvas(bitmapStrip5A);
            fillPaint5 = new Paint(Paint.FILTER_BITMAP_FLAG);
            fillPaint5.setColor(textColor5);
            fillPaint5.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvasStrip5A.drawPaint(fillPaint5);

            // Each widget gets a fresh RemoteViews with the same images and tap targets, so every
            // 4x1 instance shows the same time.
            for (int widgetId : allWidgetIds4x1) {

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout_4x1);

                remoteViews.setImageViewBitmap(R.id.imageviewBG, bitmapBackground5);
                remoteViews.setImageViewBitmap(R.id.imageviewABC, bitmapStrip5A);

                remoteViews.setOnClickPendingIntent(R.id.topclickLeft, alarmPI5);
                remoteViews.setOnClickPendingIntent(R.id.topclickCenter, pendingStartUpdate5);
                remoteViews.setOnClickPendingIntent(R.id.topclickRight, openAwcPi5);

                appWidgetManager5.updateAppWidget(widgetId, remoteViews);

            }

            // Drops this service's reference to the untinted strip once all 4x1 widgets are sent.
            bitmapStrip5 = null;
        }
//--------------------------------------------------------------------------------------------------------

//Do it again for 3x2 layout

// Get the ids of all 3x2 widgets and check if non null
        ComponentName thisWidget3x2 = new ComponentName(getBaseContext(), Widget5Provider3x2.class);
        int[] allWidgetIds3x2 = appWidgetManager5.getAppWidgetIds(thisWidget3x2);
        if (allWidgetIds3x2 != null) {
            // Get the Stack
            int widest;
            // Picks the largest of the three widths as the stack width, e.g. 120, 60 and 90 give
            // 120; equal widths resolve to the earlier token.
            if (bitmapTimePhrase5Awidth >= bitmapTimePhrase5Bwidth) {
                if (bitmapTimePhrase5Awidth >= bitmapTimePhrase5Cwidth) {
                    widest = bitmapTimePhrase5Awidth;
                } else if (bitmapTimePhrase5Bwidth >= bitmapTimePhrase5Cwidth) {
                    widest = bitmapTimePhrase5Bwidth;
                } else {
                    widest = bitmapTimePhrase5Cwidth;
                }
            } else if (bitmapTimePhrase5Bwidth >= bitmapTimePhrase5Cwidth) {
                widest = bitmapTimePhrase5Bwidth;
            } else {
                widest = bitmapTimePhrase5Cwidth;
            }

            // Three rows of the first token's height, used for both the two-line and the
            // three-line case.
            bitmapStack5 = Bitmap.createBitmap(widest, 3 * bitmapTimePhrase5Aheight, Bitmap.Config.ARGB_8888);
            Canvas canvasStack5 = new Canvas(bitmapStack5);

            if (word5B == "null") {
                // With no middle token, the two lines sit at h/3 and 5h/3, leaving h/3 free above
                // and below. Each line is centred horizontally, e.g. widest 120 and width 90 give
                // x=15.
                canvasStack5.drawBitmap(bitmapTimePhrase5A, (widest - bitmapTimePhrase5Awidth) / 2, bitmapTimePhrase5Aheight / 3, null);
                canvasStack5.drawBitmap(bitmapTimePhrase5C, (widest - bitmapTimePhrase5Cwidth) / 2, bitmapTimePhrase5Aheight * 5 / 3, null);
            } else {
                // Three lines stacked at 0, h and 2h, each centred horizontally on the widest
                // token.
                canvasStack5.drawBitmap(bitmapTimePhrase5A, (widest - bitmapTimePhrase5Awidth) / 2, 0, null);
                canvasStack5.drawBitmap(bitmapTimePhrase5B, (widest - bitmapTimePhrase5Bwidth) / 2, bitmapTimePhrase5Aheight, null);
                canvasStack5.drawBitmap(bitmapTimePhrase5C, (widest - bitmapTimePhrase5Cwidth) / 2, bitmapTimePhrase5Aheight * 2, null);
            }

            // Same SRC_ATOP tint as the strip, applied to a mutable copy of the stack.
            Bitmap bitmapStack5A = bitmapStack5.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvasStack5A = new Canvas(bitmapStack5A);
            fillPaint5 = new Paint(Paint.FILTER_BITMAP_FLAG);
            fillPaint5.setColor(textColor5);
            fillPaint5.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvasStack5A.drawPaint(fillPaint5);

            for (int widgetId : allWidgetIds3x2) {

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout_3x2);

                remoteViews.setImageViewBitmap(R.id.imageviewBG, bitmapBackground5);
                remoteViews.setImageViewBitmap(R.id.imageviewA, bitmapStack5A);

                remoteViews.setOnClickPendingIntent(R.id.topclickLeft, alarmPI5);
                remoteViews.setOnClickPendingIntent(R.id.topclickCenter, pendingStartUpdate5);
                remoteViews.setOnClickPendingIntent(R.id.topclickRight, openAwcPi5);

                appWidgetManager5.updateAppWidget(widgetId, remoteViews);

            }
            bitmapStack5 = null;
        }

        // Releases this service's references to the decoded tokens and the background before it
        // stops.
        bitmapTimePhrase5A = null;
        bitmapTimePhrase5B = null;
        bitmapTimePhrase5C = null;
        bitmapBackground5 = null;

        // The redraw is finished, so the service stops; the next run comes from the scheduled
        // alarm or from a tap on the centre area.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);

    }

}
