package net.alrovel.fivetime;

/**
 * Provider for the 4x1 layout; UpdateService draws the three words as one horizontal strip.
 */
public class Widget5Provider4x1 extends WidgetProvider{

    //4x1 Widget
}
