/*
 * Maps the sign of a scroll value to a direction: START for negative values, END for positive
 * ones. applyTo gives a magnitude that sign, and sameAs tests whether a value already has it.
 */
package com.lanmero.view;

/**
 * Enum class explaining direction in the items layout.
 */
enum Direction {

    START {
        @Override
        public int applyTo(int value) {
            return value * -1;
        }

        @Override
        public boolean sameAs(int value) {
            return value < 0;
        }
    },

    END {
        @Override
        public int applyTo(int value) {
            return value;
        }

        @Override
        public boolean sameAs(int value) {
            return value > 0;
        }
    };

    public abstract int applyTo(int value);

    public abstract boolean sameAs(int value);

    /**
     * Zero maps to START, though START.sameAs(0) is false.
     */
    public static Direction fromDelta(int delta) {
        return delta > 0? END : START;
    }

}
