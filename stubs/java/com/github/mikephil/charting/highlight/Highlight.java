// Stand-in for MPAndroidChart's Highlight: the highlighted value that a marker is refreshed with.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
