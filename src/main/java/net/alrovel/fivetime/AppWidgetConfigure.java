/*
 * Edits the widget's look through two layers of "FiveStuff" SharedPreferences: saved keys
 * (TextColor5, BackgroundColor5, Clockstyle, font) and pending keys with the same meaning
 * (textColorNew, backgroundColorNew, ClockstyleNew, fontNew). Each choice on screen changes a
 * pending field, updates its preview or radio images and commits that pending key at once. Colours
 * come back from ColorPickerDialog through onActivityResult. updateTheme copies pending into saved
 * and starts UpdateService, while exitConfigure copies saved back into pending; both then finish,
 * and onDestroy writes the pending fields once more.
 */
package net.alrovel.fivetime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields with no suffix or ending in 5 hold the saved theme and fields ending in New hold the
 * pending one; every handler that changes either kind commits the matching key to prefs.
 */
public class AppWidgetConfigure extends Activity {
	
    int textColor5;
    int textColorNew;
    int backgroundColor5;
    int backgroundColorNew;
    int clockstyle;
    int clockstyleNew;
    int font;
    int fontNew;
    /**
     * Holds the font number setFontRadioButtons last chose to draw; no other method reads it.
     */
    int setFontRadio;    
    
    TextView textViewPreview5old;
    TextView textViewPreview5new;
    ImageView imageViewPreviewBackground5old;
    ImageView imageViewPreviewBackground5new;
    ImageView imageViewStylePhraseCheckbox;
    ImageView imageViewStyleNumberCheckbox;
    ImageView fontRadio1, fontRadio2, fontRadio3, fontRadio4, fontRadio5, fontRadio6, fontRadio7, fontRadio8;
	
    /**
     * Name of the preferences file; ColorPickerDialog declares the same name.
     */
    public static final String FIVE_STUFF = "FiveStuff";
	String LOG = "AppWidgetConfigure";
	
@Override
public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.appwidget_configure);
    Log.e(LOG, "onCreate() started");
    
	// Defaults apply only when a key is missing: colours 0, clock style 1, font 8; the pending
	// keys default to the same values as the saved ones, so with nothing stored both previews
	// start alike.
	SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
	textColor5 = settings5.getInt("TextColor5", 0);
	backgroundColor5 = settings5.getInt("BackgroundColor5", 0); // #00000000
	textColorNew = settings5.getInt("textColorNew", 0);           
	backgroundColorNew = settings5.getInt("backgroundColorNew", 0);
	clockstyle = settings5.getInt("Clockstyle", 1); // 1 is phrase, 2 is number
	clockstyleNew = settings5.getInt("ClockstyleNew", 1); // 1 is phrase, 2 is number
	font = settings5.getInt("font", 8);
	fontNew = settings5.getInt("fontNew", 8);
    
    // set up the widget layout with styling saved in prefs.
	textViewPreview5new = findViewById(R.id.textViewPreview5new);
	// The "new" previews show the pending colours and the "old" ones the saved colours, so a
	// choice can be compared with the current theme before it is applied.
	textViewPreview5new.setTextColor(textColorNew);
	imageViewPreviewBackground5new = findViewById(R.id.imageViewPreviewBackground5new);
	imageViewPreviewBackground5new.setBackgroundColor(backgroundColorNew);
	textViewPreview5old = findViewById(R.id.textViewPreview5old);
	textViewPreview5old.setTextColor(textColor5);
	imageViewPreviewBackground5old = findViewById(R.id.imageViewPreviewBackground5old);
	imageViewPreviewBackground5old.setBackgroundColor(backgroundColor5);            
    imageViewStylePhraseCheckbox = findViewById(R.id.imageViewStylePhraseCheckbox);
    imageViewStyleNumberCheckbox = findViewById(R.id.imageViewStyleNumberCheckbox);
    // set up the font choices
    fontRadio1 = findViewById(R.id.config_radio_font_1);
    fontRadio2 = findViewById(R.id.config_radio_font_2);
    fontRadio3 = findViewById(R.id.config_radio_font_3);
    fontRadio4 = findViewById(R.id.config_radio_font_4);
    fontRadio5 = findViewById(R.id.config_radio_font_5);
    fontRadio6 = findViewById(R.id.config_radio_font_6);
    fontRadio7 = findViewById(R.id.config_radio_font_7);
    fontRadio8 = findViewById(R.id.config_radio_font_8);
    // display clock style settings
    setClockStyleRadioButtons();
    setFontRadioButtons();
}

/**
 * Marks one of the eight font radio images as on and the other seven off, going by the pending
 * font.
 */
private void setFontRadioButtons() {
	if (font==fontNew){ // show the pending choice if it differs from the saved font
		// With font 3 and fontNew 3 this gives 3; with font 3 and fontNew 5 the else branch gives
		// 5, so the radio drawn matches fontNew in both cases.
		setFontRadio = font;
	}else{
		setFontRadio = fontNew;
	}
	// only the chosen font gets the checked radio; other values leave them as they are
    if (setFontRadio==1) {
        fontRadio1.setImageResource(R.drawable.btn_radio_on);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==2) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_on);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==3) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_on);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==4) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_on);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==5) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_on);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==6) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_on);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==7) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_on);
        fontRadio8.setImageResource(R.drawable.btn_radio_off);
    } else if (setFontRadio==8) {
        fontRadio1.setImageResource(R.drawable.btn_radio_off);
        fontRadio2.setImageResource(R.drawable.btn_radio_off);
        fontRadio3.setImageResource(R.drawable.btn_radio_off);
        fontRadio4.setImageResource(R.drawable.btn_radio_off);
        fontRadio5.setImageResource(R.drawable.btn_radio_off);
        fontRadio6.setImageResource(R.drawable.btn_radio_off);
        fontRadio7.setImageResource(R.drawable.btn_radio_off);
        fontRadio8.setImageResource(R.drawable.btn_radio_on);
    }
}

/**
 * Any value other than 1, such as 0 or 3, draws the number style as chosen.
 */
private void setClockStyleRadioButtons() {
	if (clockstyleNew==1){
        imageViewStylePhraseCheckbox.setImageResource(R.drawable.btn_radio_on);
        imageViewStyleNumberCheckbox.setImageResource(R.drawable.btn_radio_off);
	}else{
        imageViewStylePhraseCheckbox.setImageResource(R.drawable.btn_radio_off);
        imageViewStyleNumberCheckbox.setImageResource(R.drawable.btn_radio_on);		
	}
}

/**
 * Click handler for the phrase style: it changes only the pending style, and the saved Clockstyle
 * follows when updateTheme runs.
 */
public void setStylePhrase(View view){
	clockstyleNew = 1;
    imageViewStylePhraseCheckbox.setImageResource(R.drawable.btn_radio_on);
    imageViewStyleNumberCheckbox.setImageResource(R.drawable.btn_radio_off);
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("ClockstyleNew", clockstyleNew);
    editor.commit();
}

/**
 * Same pattern with 2 for the number style; commit returns only after the write is done, so the
 * value is stored before the next onCreate reads it.
 */
public void setStyleNumber(View view){
	clockstyleNew = 2;
    imageViewStylePhraseCheckbox.setImageResource(R.drawable.btn_radio_off);
    imageViewStyleNumberCheckbox.setImageResource(R.drawable.btn_radio_on);
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("ClockstyleNew", clockstyleNew);
    editor.commit();
}

/**
 * Opens the picker with request code 1, which onActivityResult maps to the text colour.
 */
public void setColorText(View view) {
	// Set the text colour
	Intent intent = new Intent(getApplicationContext(),ColorPickerDialog.class);
	startActivityForResult(intent, 1);
}  
/**
 * Request code 2 marks a background pick, though onActivityResult treats any code other than 1
 * this way.
 */
public void setColorBackground(View view) {
	// Set the background colour
	Intent intent = new Intent(getApplicationContext(),ColorPickerDialog.class);

	startActivityForResult(intent, 2);
} 
/**
 * Each setFontN handler stores its number in fontNew, redraws the radios and commits the fontNew
 * key; the saved font stays as it is until updateTheme.
 */
public void setFont1(View view) {
	fontNew = 1;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont2(View view) {
	fontNew = 2;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont3(View view) {
	fontNew = 3;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont4(View view) {
	fontNew = 4;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont5(View view) {
	fontNew = 5;
	setFontRadioButtons();
	saveFontNewChoice();
}
public void setFont6(View view) {
	fontNew = 6;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont7(View view) {
	fontNew = 7;
	setFontRadioButtons();
	saveFontNewChoice();
} 
public void setFont8(View view) {
	fontNew = 8;
	setFontRadioButtons();
	saveFontNewChoice();
}  

/**
 * Commits only the fontNew key, leaving the other pending keys to their own handlers, then redraws
 * the radios from the new value.
 */
private void saveFontNewChoice() {
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("fontNew", fontNew);
    editor.commit();
    setFontRadioButtons();
}

/**
 * The picker's colour travels in data under "liveColor", and getIntExtra yields 0 if that extra is
 * absent.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A cancelled picker leaves the pending colours and prefs untouched.
	if (resultCode==RESULT_OK){
			// A picker closed without moving the wheel returns the colour that it showed.
			int liveColor = data.getIntExtra("liveColor", 0);
			// Code 1 sets the pending text colour; every other code, including 2 from
			// setColorBackground, takes the background branch.
			if (requestCode==1){
			    textColorNew = liveColor;
				textViewPreview5new.setTextColor(textColorNew);
				SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings5.edit();
				// Committing now keeps the pending colour stored even if onDestroy never runs
				// before the user applies or exits.
				editor.putInt("textColorNew", textColorNew);
				editor.commit();
			}else{
			    backgroundColorNew = liveColor;
				imageViewPreviewBackground5new.setBackgroundColor(backgroundColorNew);
				SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings5.edit();
				editor.putInt("backgroundColorNew", backgroundColorNew);
				editor.commit();
			}
	}
}
    
/**
 * No redraw is requested, so the widget keeps the saved look; for example a pending fontNew of 5
 * with a saved font of 2 becomes 2 both in the field and under the fontNew key.
 */
public void exitConfigure(View view){
	// discard the pending choices and go back to the saved ones
	textColorNew = textColor5;
	backgroundColorNew = backgroundColor5;
	clockstyleNew = clockstyle;
	fontNew = font;
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("textColorNew", textColorNew);
    editor.putInt("backgroundColorNew", backgroundColorNew);
    editor.putInt("ClockstyleNew", clockstyleNew);
    editor.putInt("fontNew", fontNew);
    editor.commit();
	finish();
}

/**
 * Promotes every pending choice to the saved keys in one commit before starting UpdateService, so
 * the preferences already hold the new theme when the service is started.
 */
public void updateTheme(View view){
	textColor5 = textColorNew;
	backgroundColor5 = backgroundColorNew;
	clockstyle = clockstyleNew;
	font = fontNew;
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("TextColor5", textColor5);
    editor.putInt("BackgroundColor5", backgroundColor5);
    editor.putInt("Clockstyle", clockstyle);
    editor.putInt("font", font);
    editor.commit();
    // then send message to redraw widgets
	Intent i = new Intent(getApplicationContext(), UpdateService.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	startService(i);
	finish();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// save this for when you return.
    SharedPreferences settings5 = getSharedPreferences(FIVE_STUFF, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings5.edit();
    editor.putInt("textColorNew", textColorNew);
    editor.putInt("backgroundColorNew", backgroundColorNew);
    editor.putInt("ClockstyleNew", clockstyleNew);
    editor.putInt("fontNew", fontNew);
    editor.commit();
}

}
