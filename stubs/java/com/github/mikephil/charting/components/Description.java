// Stand-in for MPAndroidChart's Description (chart description text component).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
