package net.alrovel.fivetime;

/**
 * Provider for the 3x2 layout; UpdateService draws the three words as a centred stack for this
 * class.
 */
public class Widget5Provider3x2 extends WidgetProvider{

    //3x2 Widget
}
