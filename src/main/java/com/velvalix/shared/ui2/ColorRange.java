package com.velvalix.shared.ui2;

/**
 * One box of ImageQuantizer's median cut: the range lower..upper of its sorted pixel index, the
 * pixel count in it, how many splits made it, and the red and green extent of its colours.
 */
final class ColorRange {
    int lower;
    int upper;
    int count;
    int level;
    int redMin;
    int redMax;
    int greenMin;
    int greenMax;

    ColorRange() {
    }
}
