/*
 * Reads color and opacity values from a properties stream and turns them into Colors, ten-step
 * gradients and a 24-entry indexed palette. From that palette it draws 6x6 document icons. The
 * constructor must load the properties before building the palette, because buildPalette reads
 * colors and opacities through the same getters. getIcon picks a frame index and a body index from
 * the document's flags and a bit mask. It packs the two indices into one int key and caches each
 * drawn ImageIcon under that key in iconCache, so each combination is only drawn once.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.IntHashtable;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Represents the current color scheme for the application. Here we wrapped
 * UI entities with specific color.
 */
public final class ColorScheme {

	/**
	 * The properties holding the color values.
	 */
	private Properties properties = null;

	/**
	 * The pallette model for bitmapped icons.
	 */
	private IndexColorModel paletteModel = null;

	/**
	 * The loaded icons, indexed by indexed color value.
	 */
	private IntHashtable iconCache = null;

	/**
	 * The stream must hold every key that buildPalette reads: the two opacities, the five document
	 * and border colors, and GROUP_COLOR0 to GROUP_COLOR9. If load throws, construction fails with
	 * that IOException.
	 */
	public ColorScheme(InputStream is) throws IOException {
		properties = null;
		paletteModel = null;
		iconCache = new IntHashtable();

		properties = new Properties();
		properties.load(is);
		/**
		 * Once we have the hash table, build the icon palette.
		 */
		buildPalette();
	}

	/**
	 * Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "0x80" and "128"
	 * both give 128.
	 */
	private int getOpacity(String key) {
		Asserts.assertWithMessage((properties != null), "ColorScheme.getOpacity()::Not loaded yet!");

		String value = null;
		Asserts.assertCondition((value = (String) properties.get(key)) != null);

		return Integer.decode(value).intValue();
	}

	/**
	 * Reads the keys key0 to key9, so "GROUP_COLOR" reads GROUP_COLOR0 through GROUP_COLOR9. Each
	 * of the ten keys must be present.
	 */
	public final Color[] getGradient(String key) {
		Asserts.assertWithMessage((properties != null), "ColorScheme.getGradient()::Not loaded yet!");

		Color[] result = new Color[10];
		for (int i = 0; i < result.length; i++) {
			result[i] = getColor(key + i);
		}
		return result;
	}

	/**
	 * Returns ten colors from key0 to key9, in the same way as getGradient. buildPalette calls
	 * this one for the group colors.
	 */
	public final Color[] getGradientSet(String key) {
		Asserts.assertWithMessage((properties != null), "ColorScheme.getGradient()::Not loaded yet!");

		Color[] result = new Color[10];
		for (int i = 0; i < result.length; i++) {
			result[i] = getColor(key + i);
		}
		return result;
	}

	/**
	 * Values are ARGB. Parsing through long lets hex values above Integer.MAX_VALUE through before
	 * the cast keeps the low 32 bits. For example, "0x80FF0000" gives alpha 128 and pure red,
	 * while a value with a zero top byte, such as 16711680, is fully transparent. Only a lowercase
	 * "0x" prefix counts as hex; any other value must parse as decimal.
	 */
	public final Color getColor(String key) {
		Asserts.assertWithMessage((properties != null), "ColorScheme.getColor()::Not loaded yet!");

		String value = null;
		Asserts.assertWithMessage(((value = (String) properties.get(key)) != null), "ColorScheme.getColor()::Trying to get a null color");

		int rgb;
		if (value.startsWith("0x")) {
			rgb = (int) Long.parseLong(value.substring(2), 16);
		} else {
			rgb = (int) Long.parseLong(value);
		}
		return new Color(rgb, true);
	}

	/**
	 * The opacity argument is a bit mask. Bit 2 enables the frame (flagIndex), bit 3 enables the
	 * body (titleIndex), and bits 0 and 1 steer the choice of index. An index left at 0 selects
	 * palette entry 0, which is fully transparent, so a disabled part simply does not show.
	 */
	public final ImageIcon getIcon(Document document, int opacity) {
		int flagIndex = 0;
		int titleIndex = 0;

		if (!document.hasTitleFlag() && (opacity & (1 << 0)) == 0) {
			if (document.hasFlagFour()) {
				if ((opacity & (1 << 2)) != 0) {
					// Index 4 is the alert color at full opacity; index 1 is the regular document
					// color.
					flagIndex = document.hasLocationFlag() ? 4 : 1;
				}
				if ((opacity & (1 << 3)) != 0) {
					titleIndex = getIconType(document, opacity);
				}
			} else {
				if ((opacity & (1 << 2)) != 0) {
					// Without flag four, the frame stays transparent in this branch.
					flagIndex = 0;
				}
				if ((opacity & (1 << 3)) != 0) {
					titleIndex = getIconType(document, opacity);
				}
			}
		} else {
			if ((opacity & (1 << 2)) != 0) {
				// Index 11 is OPENED_BORDER_COLOR.
				flagIndex = 11;
			}
			if ((opacity & (1 << 3)) != 0) {
				titleIndex = getIconType(document, opacity);
			}
		}

		// Flag two overrides whatever frame the branches above chose, setting index 7, the
		// selected color, which also triggers the black-and-white frame further down.
		if (document.hasFlagTwo() && (opacity & (1 << 2)) != 0) {
			flagIndex = 7;
		}
		int topicsIndex = titleIndex;
		int aspectsIndex = flagIndex;

		// Both indices must fall inside the 24-entry palette.
		Asserts.assertCondition((aspectsIndex < 24) && (topicsIndex < 24));

		// The frame index goes into the upper 16 bits and the body index into the lower bits. For
		// example, frame 7 with body 15 gives 0x7000F. Because both indices are below 24, each
		// pair gets its own key.
		int topicsAndAspectsIndex = aspectsIndex << 16;
		topicsAndAspectsIndex |= topicsIndex;

		// On a cache hit, every caller gets the same ImageIcon instance.
		ImageIcon result = (ImageIcon) iconCache.lookupHash(topicsAndAspectsIndex);
		if (result == null) {
			int topics = topicsIndex;
			int aspects = aspectsIndex;

			// The frame edge, the shadow pixels in the middle of each edge and the inner corner
			// pixels all start with the frame index.
			byte flags = (byte) aspects;
			byte flagShadows = flags;
			byte flagInner = flags;

			// selected icons get a black and white frame
			if (aspects == 7) {
				// Palette entry 12 is opaque black and entry 13 is opaque white, so the edges turn
				// black and the edge midpoints turn white.
				flags = (byte) 12;
				flagShadows = (byte) 13;
				flagInner = (byte) 12;
			}
			byte title = (byte) topics;
			/**
			 * 6*6 pixels
			 */
			byte[] pixels = {
				0, flags, flagShadows, flagShadows, flags, 0,
				flags, flagInner, title, title, flagInner, flags,
				flagShadows, title, title, title, title, flagShadows,
				flagShadows, title, title, title, title, flagShadows,
				flags, flagInner, title, title, flagInner, flags,
				0, flags, flagShadows, flagShadows, flags, 0
			};

			// MemoryImageSource reads the 36 bytes row by row with a scan width of 6. Each byte is
			// an index into paletteModel, and the four outer corners use index 0, so they are
			// transparent.
			Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(6, 6, paletteModel, pixels, 0, 6));
			result = new ImageIcon(image);
			iconCache.putHash(topicsAndAspectsIndex, result);
		}
		return result;
	}

	/**
	 * Returns the palette index of the icon body for the given document
	 * and display flags.
	 */
	private static int getIconType(Document document, int opacity) {
		// The default body is the regular document color at full opacity.
		int iconType = 1;
		// A location flag selects the alert colors. Index 6 uses DIM_OPACITY when the topics flag
		// is set, index 5 uses UNGROUPED_OPACITY when bit 1 is set, and otherwise index 4 is fully
		// opaque.
		if (document.hasLocationFlag()) {
			if (document.hasTopicsFlag()) {
				iconType = 6;
			} else if ((opacity & (1 << 1)) != 0 && !document.hasFlagFour()) {
				iconType = 5;
			} else {
				iconType = 4;
			}
		} else if (document.hasFlagFour() && document.getSequence() >= 0 && document.getSequence() <= 9) {
			// Sequences 0 to 9 map to palette entries 14 to 23, the group colors; for example,
			// sequence 3 gives 17, which is GROUP_COLOR3.
			iconType = 14 + document.getSequence();
		} else if (document.hasFlagFour()) {
			// Index 10 is the temporary fill color, used for flag-four documents whose sequence
			// lies outside 0 to 9.
			iconType = 10;
		} else if (document.hasTopicsFlag()) {
			// Index 3 is the regular color at DIM_OPACITY, and index 2 below is the same color at
			// UNGROUPED_OPACITY.
			iconType = 3;
		} else if ((opacity & (1 << 1)) != 0 && !document.hasFlagFour()) {
			iconType = 2;
		}
		return iconType;
	}

	/**
	 * Creates a palette for the icons from the scheme's colors.
	 */
	private void buildPalette() {
		// The palette layout is: 0 transparent; 1 to 3 regular; 4 to 6 alert; 7 to 9 selected
		// (each group at full, ungrouped and dim opacity); 10 temporary; 11 opened border; 12
		// black; 13 white; 14 to 23 group colors.
		byte[] r = new byte[24];
		byte[] g = new byte[24];
		byte[] b = new byte[24];
		byte[] a = new byte[24];

		// The cast keeps the low 8 bits, and IndexColorModel reads them as unsigned. Values from 0
		// to 255 therefore map directly, and larger values wrap.
		byte unspecifiedOpacity = (byte) getOpacity("UNGROUPED_OPACITY");
		byte disabledOpacity = (byte) getOpacity("DIM_OPACITY");
		// (byte) 255 is -1 as a signed byte but is read as unsigned alpha 255, which is fully
		// opaque.
		byte topicsAndAspectsOpacity = (byte) 255;

		/* Document colors */
		Color fillColor;
		fillColor = getColor("REGULAR_DOCUMENT_COLOR");
		// Only the RGB channels of the scheme color are used; alpha comes from the a[] entry.
		r[1] = (byte) fillColor.getRed();
		g[1] = (byte) fillColor.getGreen();
		b[1] = (byte) fillColor.getBlue();
		a[1] = (byte) topicsAndAspectsOpacity;

		r[2] = r[1];
		g[2] = g[1];
		b[2] = b[1];
		a[2] = unspecifiedOpacity;

		r[3] = r[1];
		g[3] = g[1];
		b[3] = b[1];
		a[3] = disabledOpacity;

		fillColor = getColor("ALERT_DOCUMENT_COLOR");
		r[4] = (byte) fillColor.getRed();
		g[4] = (byte) fillColor.getGreen();
		b[4] = (byte) fillColor.getBlue();
		a[4] = (byte) topicsAndAspectsOpacity;
		r[5] = r[4];
		g[5] = g[4];
		b[5] = b[4];
		a[5] = unspecifiedOpacity;
		r[6] = r[4];
		g[6] = g[4];
		b[6] = b[4];
		a[6] = disabledOpacity;

		fillColor = getColor("SELECTED_DOCUMENT_COLOR");
		r[7] = (byte) fillColor.getRed();
		g[7] = (byte) fillColor.getGreen();
		b[7] = (byte) fillColor.getBlue();
		a[7] = (byte) topicsAndAspectsOpacity;
		r[8] = r[7];
		g[8] = g[7];
		b[8] = b[7];
		a[8] = unspecifiedOpacity;
		r[9] = r[7];
		g[9] = g[7];
		b[9] = b[7];
		a[9] = disabledOpacity;

		fillColor = getColor("TEMPORARY_DOCUMENT_FILL_COLOR");
		r[10] = (byte) fillColor.getRed();
		g[10] = (byte) fillColor.getGreen();
		b[10] = (byte) fillColor.getBlue();
		a[10] = (byte) topicsAndAspectsOpacity;

		fillColor = getColor("OPENED_BORDER_COLOR");
		r[11] = (byte) fillColor.getRed();
		g[11] = (byte) fillColor.getGreen();
		b[11] = (byte) fillColor.getBlue();
		a[11] = (byte) topicsAndAspectsOpacity;

		for (int i = 14; i <= 14 + 9; i++) {
			// getGradientSet builds the full ten-color array on each pass, and element i - 14 is
			// taken from it.
			fillColor = getGradientSet("GROUP_COLOR")[i - 14];
			r[i] = (byte) fillColor.getRed();
			g[i] = (byte) fillColor.getGreen();
			b[i] = (byte) fillColor.getBlue();
			a[i] = (byte) topicsAndAspectsOpacity;
		}

		a[0] = (byte) 0;
		b[0] = (byte) 0;
		g[0] = (byte) 0;
		r[0] = (byte) 0;

		b[12] = 0;
		g[12] = 0;
		r[12] = 0;
		a[12] = (byte) 255;

		b[13] = (byte) 255;
		g[13] = (byte) 255;
		r[13] = (byte) 255;
		a[13] = (byte) 255;

		// Eight-bit pixels index 24 entries, and the separate alpha array gives each entry its own
		// transparency.
		paletteModel = new IndexColorModel(8, 24, r, g, b, a);
	}
}
