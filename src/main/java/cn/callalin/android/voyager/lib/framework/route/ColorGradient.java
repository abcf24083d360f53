/*
 * Maps an altitude in metres to an opaque color. It picks one of three altitude bands and blends
 * each RGB channel linearly between that band's two end colors. getColor asks segmentFor for the
 * band. segmentFor builds each band's ColorSegment on first use and keeps it, so each band also
 * remembers its last computed color across calls.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.graphics.Color;

public class ColorGradient {

	/**
	 * Bands cover 0–1500, 1500–3000 and 3000–5000. Each band's end color equals the next band's
	 * start color, so the colors meet without a jump at 1500 and 3000.
	 */
	private ColorStop lowStop = new ColorStop(0, 1500, -10682514, -11877377);
	private ColorStop midStop = new ColorStop(1500, 3000, -11877377, -12101377);
	private ColorStop highStop = new ColorStop(3000, 5000, -12101377, -774668);

	private ColorSegment lowSegment;
	private ColorSegment midSegment;
	private ColorSegment highSegment;

	private int precision;

	public ColorGradient(int precision) {
		this.precision = precision;
	}

	public ColorGradient() {
		this(1);
	}

	/**
	 * @param alt
	 *            海拔（m）
	 */
	public int getColor(int alt) {
		return segmentFor(alt).interpolate(alt);
	}

	private ColorSegment segmentFor(int alt) {
		// Every altitude from 3000 up, even past 5000, picks the high band, and every altitude
		// below 1500, negatives included, falls to the low band.
		if (alt >= highStop.startValue) {
			if (highSegment == null) {
				highSegment = new ColorSegment(highStop.startValue,
						highStop.endValue, highStop.startColor, highStop.endColor);
			}
			return highSegment;
		} else if (midStop.contains(alt)) {
			if (midSegment == null) {
				midSegment = new ColorSegment(midStop.startValue,
						midStop.endValue, midStop.startColor, midStop.endColor);
			}
			return midSegment;
		} else {
			if (lowSegment == null) {
				lowSegment = new ColorSegment(lowStop.startValue, lowStop.endValue,
						lowStop.startColor, lowStop.endColor);
			}
			return lowSegment;
		}
	}

	private class Rgb {
		int red;
		int green;
		int blue;

		Rgb(int red, int green, int blue) {
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}

	private class ColorStop {
		int startValue;
		int endValue;
		int startColor;
		int endColor;

		ColorStop(int startValue, int endValue, int startColor, int endColor) {
			this.startValue = startValue;
			this.endValue = endValue;
			this.startColor = startColor;
			this.endColor = endColor;
		}

		private boolean contains(int value) {
			return value >= startValue && value < endValue;
		}
	}

	private class ColorSegment {
		private int rangeStart;
		private int rangeEnd;
		private int rangeSize;

		private int startArgb;

		private int startRed;
		private int redDelta;

		private int startGreen;
		private int greenDelta;

		private int startBlue;
		private int blueDelta;

		private Rgb lastRgb;

		ColorSegment(int rangeStart, int rangeEnd, int startArgb, int endArgb) {
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
			this.startArgb = startArgb;
			this.rangeSize = rangeEnd - rangeStart;
			this.startRed = Color.red(startArgb);
			this.startGreen = Color.green(startArgb);
			this.startBlue = Color.blue(startArgb);

			this.redDelta = Color.red(endArgb) - startRed;
			this.greenDelta = Color.green(endArgb) - startGreen;
			this.blueDelta = Color.blue(endArgb) - startBlue;
		}

		/**
		 * Each channel is start + delta × offset / size, using integer division. For example, in
		 * the 0–1500 band a channel delta of 30 at altitude 750 adds 30 × 750 / 1500 = 15. Values
		 * past the band's inclusive ends reuse the band's last computed color, or its start color
		 * if none has been computed yet.
		 */
		public int interpolate(int value) {
			if (rangeSize == 0) {
				return startArgb;
			}

			Rgb rgb = null;

			// Outside the segment's range, reuse the last color, or the start
			// color if none has been computed yet.
			if (value >= rangeStart && value <= rangeEnd) {
				int currentDelta = value - rangeStart;
				int red = startRed + quantize(redDelta * currentDelta / rangeSize);
				int green = startGreen + quantize(greenDelta * currentDelta
						/ rangeSize);
				int blue = startBlue + quantize(blueDelta * currentDelta / rangeSize);
				rgb = new Rgb(red, green, blue);
			}

			if (rgb == null) {
				if (lastRgb == null) {
					rgb = new Rgb(startRed, startGreen, startBlue);
				} else {
					rgb = lastRgb;
				}
			} else {
				lastRgb = rgb; // update last used value
			}

			return Color.argb(0xff, rgb.red, rgb.green, rgb.blue);
		}

		/**
		 * Java's % keeps the sign, so a step of 7 becomes 6 and -7 becomes -6, each rounded toward
		 * zero to a multiple of 3. The default precision of 1 leaves steps unchanged.
		 */
		private int quantize(int color) {
			if (precision > 50000) {
				if (color % 3 != 0) {
					color -= color % 3;
				}
			}
			return color;
		}
	}
}
