/*
 * Defines size-change actions and a fixed ladder of zoom levels, each pairing a scale factor with
 * a string label that is used to look it up and to step upward.
 */
package com.fensalix.bfolders.base;

/**
 * ===========
 * Zoom levels
 * ===========
 * LEVEL_0 is the default zoom with a scale of 1,
 * higher levels have larger scale factors
 *
 */
public class DisplaySettings {

    public enum SizeChange {
        INCREASE_SIZE,
        DECREASE_SIZE,
        USE_DEFAULT_SIZE
    }

    public enum ZoomLevel {
        LEVEL_0(1f, "0"),
        LEVEL_1(1.1f, "1"),
        LEVEL_2(1.25f, "2"),
        LEVEL_3(1.5f, "3"),
        LEVEL_4(1.75f, "4"),
        LEVEL_5(2f, "5");

        private final float scale;
        private final String label;

        ZoomLevel(float scale, String label) {

            this.scale = scale;
            this.label = label;
        }

        public static ZoomLevel fromLabel(String label) {

            // Null or unmatched labels fall back to LEVEL_0.
            ZoomLevel result = LEVEL_0;

            if (label != null) {
                for (ZoomLevel level : values()) {
                    // Labels are compared exactly, so " 2" does not match LEVEL_2.
                    if (level.getLabel().equals(label)) {
                        return level;
                    }
                }
            }
            return result;
        }

        public static ZoomLevel max() {
            return LEVEL_5;
        }

        public static ZoomLevel next(ZoomLevel current) {
            int i = current.ordinal();
            // Clamps at the top: LEVEL_5 (ordinal 5, the last of six) stays LEVEL_5.
            i = (i < values().length - 1) ? i + 1 : i;
            return (ZoomLevel.values()[i]);
        }

        public static ZoomLevel nextAfterLabel(String label) {

            // Unknown labels resolve to LEVEL_0 first, so nextAfterLabel("x") gives LEVEL_1.
            int i = fromLabel(label).ordinal();
            i = (i < values().length - 1) ? i + 1 : i;
            return (ZoomLevel.values()[i]);
        }

        public int index() {
            // Equal to declaration order, so reordering or inserting constants changes every later
            // index.
            return ordinal();
        }

        public String getLabel() {
            return label;
        }

        public float getScale() {
            return scale;
        }
    }
}
