/*
 * Shows a colour wheel with saturation-value and opacity bars, follows the chosen colour through
 * the change listener and hands it back to the activity that started it. The confirm button
 * returns it under the "liveColor" extra with RESULT_OK; the exit button returns RESULT_CANCELED
 * with no extra, which AppWidgetConfigure treats as leaving its pending colours unchanged.
 */
package net.alrovel.fivetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerDialog extends Activity implements ColorPicker.OnColorChangedListener{

    public static final String FIVE_STUFF = "FiveStuff";
    ColorPicker picker;
    SVBar svBar;
    /**
     * Starts as the wheel's shown colour and follows the wheel, bars included.
     */
    int liveColor;
	String resultCode;	
      
@Override
public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.color_picker);
    picker = findViewById(R.id.picker);
    svBar = findViewById(R.id.svbar);
    picker.addSVBar(svBar);
    OpacityBar opacityBar = findViewById(R.id.opacitybar);
    picker.addOpacityBar(opacityBar);
    // The starting colour is kept as the old centre colour and shown beside the new one while the
    // wheel moves.
    picker.setOldCenterColor(picker.getColor());
    picker.setOnColorChangedListener(this);
    picker.setShowOldCenterColor(true);
    liveColor = picker.getColor();
}

@Override
public void onColorChanged(int color) { 
	liveColor = color;
}

@Override
protected void onDestroy() {
	super.onDestroy();
	Intent returnIntent = new Intent();
	setResult(RESULT_CANCELED, returnIntent);
	finish();
}

public void exitConfigure(View view){
	Intent returnIntent = new Intent();
	setResult(RESULT_CANCELED,returnIntent);
	finish();
}

public void updateTheme(View view){
	Intent returnIntent = new Intent();
	returnIntent.putExtra("liveColor", liveColor);
	setResult(RESULT_OK,returnIntent);
	finish(); 
}

}
