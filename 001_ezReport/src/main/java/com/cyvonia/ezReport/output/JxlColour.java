/*
 * Finds the JXL palette colour closest to a packed 0xRRGGBB integer. On the first lookup,
 * getApproximateColor fills a shared static list with every palette colour, each with its packed
 * value and HSB form. ApproximateColor then converts the input to HSB and measures its distance to
 * each entry in the HSB cone. The helpers split a packed value into channels, derive hue,
 * saturation and brightness, and pack channels back into an integer.
 */
package com.cyvonia.ezReport.output;

import java.util.ArrayList;
import java.util.List;

import jxl.format.Colour;

class JxlColour {
	public static final int GroupCount = 3;// 对Excel中的颜色分组数
	/**
	 * Filled only once, on demand, by addAll when getApproximateColor finds it empty.
	 */
	private static List colorElements = new ArrayList();// 存放颜色及转化值
	private static Object synObj = new Object();// 初始化颜色列表时使用的锁

	/**
	 * The packed value and HSB are worked out here, once per palette colour, so that each later
	 * search only compares numbers.
	 */
	private static void addAll() {
		Colour[] colorArr = Colour.getAllColours();
		for (int iloop = 0; colorArr != null && iloop < colorArr.length; iloop++) {
			ColorElement tempElement = new ColorElement();
			tempElement.colour = colorArr[iloop];
			tempElement.colorValue = JxlColour.rgbToColor(
					tempElement.colour.getDefaultRed(),
					tempElement.colour.getDefaultGreen(),
					tempElement.colour.getDefaultBlue());
			tempElement.hsb = JxlColour.color2HSB(tempElement.colorValue);
			colorElements.add(tempElement);
		}
	}

	private static Colour ApproximateColor(int colorValue) {
		HSB currentColorHsb = color2HSB(colorValue);
		// Starting at about 141.4 caps the distance allowed, so null is returned when no palette
		// colour is that close.
		double comparisonValue, minValue = Math.sqrt(20000.0);
		ColorElement currentColorElement, nearestColorElement = null;
		for (int iloop = 0; iloop < colorElements.size(); iloop++) {
			currentColorElement = (ColorElement) colorElements.get(iloop);
			if (colorValue == currentColorElement.colorValue) {
				return currentColorElement.colour;
			}

			// A gap above 180 is folded so hues near 0/360 are measured the short way: 350 against
			// 10 gives 340, which becomes 20.
			double gap = currentColorHsb.h - currentColorElement.hsb.h;
			if(gap > 180){
				gap = 360 - gap;
			}
			
			// HSB 锥形空间中两种颜色的距离
			comparisonValue = Math
					.sqrt(Math.pow((currentColorElement.hsb.b - currentColorHsb.b),
							2)
							+ Math
									.pow(currentColorElement.hsb.s
											- (currentColorHsb.s * Math.cos((gap)
													* Math.PI / 180)), 2)
							+ Math.pow(currentColorHsb.s
									* Math.sin((gap) * Math.PI / 180), 2));

			// The strict comparison keeps the earlier entry when two distances tie.
			if (minValue > comparisonValue) {
				minValue = comparisonValue;
				nearestColorElement = currentColorElement;
			}
		}
		if (nearestColorElement != null) {
			return nearestColorElement.colour;
		}
		return null;
	}

	public static double CalcGroup(HSB colorHsb) {
		// Each group spans 120 degrees, so a hue of 200 gives about 1.67.
		return (colorHsb.h / (360.0 / GroupCount));
	}

	public static HSB color2HSB(int colorValue) {
		HSB hsbColor = new HSB();
		double L = 0;
		RGB rgb = colorToRGB(colorValue);
		// Brightness is the largest channel on a 0..100 scale, and saturation is (max-min)/max as
		// a percentage. For (255,128,0) this gives b=100, s=100 and h=30.
		L = (maxColorValue(rgb) / 2.55);
		hsbColor.setDefaultValue();
		hsbColor.b = L;
		// Black would otherwise divide by zero.
		if (hsbColor.b == 0.0) {
			hsbColor.s = 0.0;
		} else {
			hsbColor.s = ((L - (minColorValue(rgb) / 2.55)) * 100 / L);
		}
		hsbColor.h = RGBToHue(rgb);
		return hsbColor;
	}

	public static RGB colorToRGB(int colorValue) {
		// Bits above the low 24 are masked off.
		if (colorValue < 0) {
			return null;
		}
		RGB rgb = new RGB();
		int red = (colorValue & 0x00ff0000) >> 16;
		int green = (colorValue & 0x0000ff00) >> 8;
		int blue = colorValue & 0x000000ff;
		rgb.r = red;
		rgb.g = green;
		rgb.b = blue;
		return rgb;
	}

	public static double RGBToHue(RGB rgb) {
		double hue = 0;
		int min = minColorValue(rgb), max = maxColorValue(rgb);
		if (min == max) {
			return 0.0;
		}
		int center = centerColorValue(rgb);
		// The top value is shared by two channels, so the hue is fixed at yellow, cyan or magenta.
		if (max == center) {
			if (rgb.r == rgb.g) {
				return 60.0;
			} else if (rgb.g == rgb.b) {
				return 180.0;
			} else {
				return 300.0;
			}
		} else {
			// This is integer division: for (255,128,0) it gives 60*128/255 = 30, and since red is
			// the max and green is not below blue, the hue stays 30.
			hue = 60 * (center - min) / (max - min);
			if (rgb.r == max) {
				hue = rgb.g < rgb.b ? -hue : hue;
			} else if (rgb.g == max) {
				hue = rgb.b < rgb.r ? +120 - hue : 120 + hue;
			} else {
				hue = rgb.r < rgb.g ? +240 - hue : 240 + hue;
			}
			// Red as the max with blue above green gives a negative value, which is wrapped into
			// 0..360.
			if (hue < 0) {
				hue += 360;
			}
			return hue;
		}
	}

	public static int maxColorValue(RGB rgb) {
		int max = rgb.r;
		if (rgb.g > max) {
			max = rgb.g;
		}
		if (rgb.b > max) {
			max = rgb.b;
		}
		return max;
	}

	public static int minColorValue(RGB rgb) {
		int min = rgb.r;
		if (rgb.g < min) {
			min = rgb.g;
		}
		if (rgb.b < min) {
			min = rgb.b;
		}
		return min;
	}

	public static int centerColorValue(RGB rgb) {
		// Returns the middle channel, and with ties the last branch returns the smaller of red and
		// green.
		if (rgb.r < rgb.g && rgb.r < rgb.b) {
			return rgb.g < rgb.b ? rgb.g : rgb.b;
		} else if (rgb.g < rgb.r && rgb.g < rgb.b) {
			return rgb.r < rgb.b ? rgb.r : rgb.b;
		} else {
			return rgb.r < rgb.g ? rgb.r : rgb.g;
		}
	}

	public static int rgbToColor(int red, int green, int blue) {
		// For example, (255,128,0) packs to 0xFF8000.
		return (red << 16) | (green << 8) | blue;
	}

	public static int hsbToColor(int h, int s, int b) {
		return (h << 16) | (s << 8) | b;
	}

	public static Colour getApproximateColor(int colorValue) {
		// The lock covers only the one-time fill; the search reads the filled list outside it.
		synchronized (synObj) {
			if (colorElements.size() == 0) {
				addAll();// 初始化颜色
			}
		}
		return ApproximateColor(colorValue);
	}

	public static void main(String[] args) {
		Colour tempColour = JxlColour.getApproximateColor(16189752);
		if (tempColour != null) {
			System.out.println(tempColour.getDescription());
		}
	}
}
