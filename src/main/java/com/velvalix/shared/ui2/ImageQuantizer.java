/*
 * Reduces an image to at most 256 colors by median cut. The constructor reads every pixel and
 * counts them in a 32768-bin histogram of 15-bit packed colors, waiting for the image to load if
 * its size is not yet known. quantize starts with one box holding every distinct packed color and
 * keeps splitting boxes at their pixel-count median. It averages each box into a palette entry,
 * then overwrites the histogram with palette indices, which buildImage reads to produce an 8-bit
 * indexed image. quantize writes its progress into a shared property.
 */
package com.velvalix.shared.ui2;

import java.awt.Button;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import com.velvalix.shared.model.FloatProperty;

public final class ImageQuantizer {

    private int width;
    private int height;
    private int pixels[];
    /**
     * Pixel count per packed color until quantize replaces each used entry with that color's
     * palette index.
     */
    private int histogram[];
    /**
     * Distinct packed colors present in the image; each box owns the contiguous slice from its
     * lower to its upper index.
     */
    private int pixelIndex[];
    private ColorRange boxes[];
    private IndexColorModel palette;
    private FloatProperty progress = new FloatProperty();

    public ImageQuantizer(Image image) throws InterruptedException {
        // Read the pixels
        this.width = image.getWidth(null);
        this.height = image.getHeight(null);
        // A size of -1 means the image has not loaded yet; MediaTracker needs a component, and a
        // new Button serves for that.
        if (this.width == -1 || this.height == -1) {
            // Image not ready
            MediaTracker tracker = new MediaTracker(new Button());
            tracker.addImage(image, 0);
            tracker.waitForAll();
            this.width = image.getWidth(null);
            this.height = image.getHeight(null);
        }
        this.pixels = new int[this.width * this.height];
        // Fills pixels in default RGB order, one row of width entries after another.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
        // Grab image
        grabber.grabPixels();
        // Update a histogram of the pixels
        this.histogram = new int[32768];
        for (int i = 0; i < this.width * this.height; i++) {
            int j = pack555(this.pixels[i]);
            this.histogram[j]++;
        }
    }

    /**
     * Example: 0xFF8040 has red 31, green 16 and blue 8 in five bits each, so it packs to 8<<10 |
     * 16<<5 | 31 = 8735.
     */
    private static int pack555(int rgb) {
        // Packs a pixel into 15 bits: blue in bits 10-14, green in bits 5-9, red in bits 0-4
        return (rgb & 248) << 7 | (rgb & 63488) >> 6 | (rgb & 16252928) >> 19;
    }

    public final Image quantize(int requestedColors) {
        int k, count;
        int axis = 0;
        // Initialize just the first box from all pixels in the image
        this.boxes = new ColorRange[256];
        this.pixelIndex = new int[32768];
        int colors = 0;
        ColorRange box = new ColorRange();
        // Scans bins in ascending order, so the slice starts sorted by packed value and box.count
        // equals the total number of pixels.
        for (k = 0, count = 0; k <= 32767; k++) {
            if (this.histogram[k] != 0) {
                this.pixelIndex[count++] = k;
                box.count += this.histogram[k];
            }
        }
        box.lower = 0;
        box.upper = count - 1;
        box.level = 0;
        // Shrink the box to its minimum possible size and add it to the list
        shrinkBox(box);
        this.boxes[colors++] = box;
        // Stops at 256 boxes, at requestedColors, or when every box holds a single color.
        while (colors < 256 && colors < requestedColors) {
            // Pick the splittable box with the lowest level
            int minLevel = 255;
            int selected = -1;
            for (k = 0; k <= colors - 1; k++) {
                if (this.boxes[k].lower != this.boxes[k].upper) {
                    // The strict comparison sends ties to the earliest box, and since both halves
                    // of a split go one level deeper, shallower boxes are always split first.
                    if (this.boxes[k].level < minLevel) {
                        minLevel = this.boxes[k].level;
                        selected = k;
                    }
                }
            }
            if (selected == -1) {
                break;
            }
            ColorRange box1 = this.boxes[selected];
            // Find the longest axis of the box; the blue extent is not tracked
            int r = box1.redMax - box1.redMin;
            int g = box1.greenMax - box1.greenMin;
            int b = 0;
            // With blue fixed at 0, ties between red and green go to green, because the later test
            // overrides. Axis 2 is chosen only when both red and green extents are 0, that is,
            // when the colors differ only in blue, which the unrotated packed value already sorts
            // by.
            if (r >= g && r >= b) {
                axis = 0;
            }
            if (g >= r && g >= b) {
                axis = 1;
            }
            if (b >= r && b >= g) {
                axis = 2;
            }
            int array[] = this.pixelIndex;
            int first = box1.lower;
            int last = box1.upper;
            // Move the chosen axis into the high bits so that sorting orders by it
            int lower = first;
            int upper = last;
            int[] indexArray = array;
            switch (axis) {
                case 0:
                    for (int i = lower; i <= upper; i++) {
                        int j = indexArray[i];
                        // Swaps red into bits 10-14 and shifts green and blue down. Example: 8735
                        // becomes 31<<10 | 272 = 32016.
                        indexArray[i] = (j & 31) << 10 | j >> 5;
                    }
                    break;
                case 1:
                    for (int i = lower; i <= upper; i++) {
                        int j = indexArray[i];
                        // Swaps the green and blue fields. The swap is its own inverse, which is
                        // why the restore step reuses the same formula.
                        indexArray[i] = (j >> 5 & 31) << 10 | j >> 10 << 5 | (j & 31);
                    }
                    break;
            }
            // Sort the colors of the box
            sortRange(this.pixelIndex, box1.lower, box1.upper);
            array = this.pixelIndex;
            first = box1.lower;
            last = box1.upper;
            // Restore the original bit order
            lower = first;
            upper = last;
            indexArray = array;
            switch (axis) {
                case 0:
                    for (int i = lower; i <= upper; i++) {
                        int j = indexArray[i];
                        // Inverse of the red rotation: 32016 >> 10 = 31 and (32016 & 1023) << 5 =
                        // 8704, giving back 8735.
                        indexArray[i] = j >> 10 | (j & 1023) << 5;
                    }
                    break;
                case 1:
                    for (int i = lower; i <= upper; i++) {
                        int j = indexArray[i];
                        indexArray[i] = (j >> 5 & 31) << 10 | j >> 10 << 5 | (j & 31);
                    }
                    break;
            }
            // Find the median of the box
            int median;
            // Accumulates pixel counts until at least half the box is covered, stopping before
            // upper so both halves stay non-empty. Example: counts 5,1,1,1 (total 8, half 4) stop
            // after the first color, giving a box of 5 pixels and a box of 3.
            for (median = box1.lower, count = 0; median <= box1.upper - 1 && count < box1.count / 2; median++) {
                count += this.histogram[this.pixelIndex[median]];
            }
            // Create two new boxes, so first box replaces the current box
            ColorRange tempBox = new ColorRange();
            tempBox.lower = box1.lower;
            tempBox.upper = median - 1;
            tempBox.count = count;
            tempBox.level = box1.level + 1;
            shrinkBox(tempBox);
            // The lower half takes the selected slot and the upper half is appended, so the boxes
            // stay a partition of the slice.
            this.boxes[selected] = tempBox;
            tempBox = new ColorRange();
            tempBox.lower = median;
            tempBox.upper = box1.upper;
            tempBox.count = box1.count - count;
            tempBox.level = box1.level + 1;
            shrinkBox(tempBox);
            this.boxes[colors++] = tempBox;
            this.progress.setValue(0.9F / 256);
        }
        int i = colors;
        int j[] = this.histogram;
        // Average the colors of each box into the palette
        byte redPalette[] = new byte[256];
        byte greenPalette[] = new byte[256];
        byte bluePalette[] = new byte[256];
        for (k = 0; k <= i - 1; k++) {
            ColorRange box2 = this.boxes[k];
            float redSum, greenSum, blueSum;
            redSum = greenSum = blueSum = 0.0F;
            for (int l = box2.lower; l <= box2.upper; l++) {
                int color = this.pixelIndex[l];
                // Rescales each five-bit field to 0-248 and weights it by the pixel count; for
                // 8735 the values are red 248, green 128 and blue 64.
                redSum += (float) ((color & 31) << 3) * j[color];
                greenSum += (float) (color >> 2 & 248) * j[color];
                blueSum += (float) (color >> 7 & 248) * j[color];
            }
            redPalette[k] = (byte) (redSum / box2.count);
            greenPalette[k] = (byte) (greenSum / box2.count);
            bluePalette[k] = (byte) (blueSum / box2.count);
        }
        // Create a new palette with the generated colormaps
        this.palette = new IndexColorModel(8, i, redPalette, greenPalette, bluePalette);
        // Map every packed color to its palette index, reusing the histogram array
        for (k = 0; k <= i - 1; k++) {
            ColorRange box3 = this.boxes[k];
            for (int l = box3.lower; l <= box3.upper; l++) {
                j[this.pixelIndex[l]] = k;
            }
        }
        this.progress.setValue(0.1F);
        return buildImage();
    }

    /**
     * Records the red and green extents on the 0-248 scale; a single-color box ends with min equal
     * to max, which makes its extent 0.
     */
    private void shrinkBox(ColorRange aBox) {
        int redMin = 255, greenMin = 255;
        int redMax = 0, greenMax = 0;
        for (int k = aBox.lower; k <= aBox.upper; k++) {
            int i = this.pixelIndex[k];
            int r = (i & 31) << 3;
            int g = i >> 2 & 248;
            if (r > redMax) {
                redMax = r;
            }
            if (r < redMin) {
                redMin = r;
            }
            if (g > greenMax) {
                greenMax = g;
            }
            if (g < greenMin) {
                greenMin = g;
            }
        }
        aBox.redMin = redMin;
        aBox.redMax = redMax;
        aBox.greenMin = greenMin;
        aBox.greenMax = greenMax;
        aBox.greenMin = greenMin;
        aBox.greenMax = greenMax;
    }

    /**
     * Recursive quicksort of the inclusive range [start, end] around the middle element; the i <
     * end and j > start guards keep the scans inside the range.
     */
    private void sortRange(int pixels[], int start, int end) {
        int i = start;
        int j = end;
        if (end > start) {
            int pivot = pixels[(start + end) / 2];
            while (i <= j) {
                while (i < end && pixels[i] < pivot) {
                    i++;
                }
                while (j > start && pixels[j] > pivot) {
                    j--;
                }
                if (i <= j) {
                    int temp = pixels[i];
                    pixels[i] = pixels[j];
                    pixels[j] = temp;
                    i++;
                    j--;
                }
            }
            if (start < j) {
                sortRange(pixels, start, j);
            }
            if (i < end) {
                sortRange(pixels, i, end);
            }
        }
    }

    private Image buildImage() {
        byte pixelArray[] = new byte[this.width * this.height];
        for (int i = 0; i < this.width * this.height; i++) {
            // Repacks each original pixel and looks up its palette index in the histogram, which
            // now stores indices no higher than 255, so the byte cast keeps them.
            int j = pack555(this.pixels[i]);
            pixelArray[i] = (byte) this.histogram[j];
        }
        Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(this.width, this.height, this.palette, pixelArray, 0, this.width));
        return image;
    }


    /**
     * Returns the instance that quantize updates, so a caller can observe it while quantize runs.
     */
    public final FloatProperty getProgress() {
        return this.progress;
    }
}
