/*
 * Holds eight integer insets in ParcelCounts' ordinal fields, read from a Parcel through CREATOR.
 * The fields map as left to first, width to second, offset X to third, top to fourth, offset Y to
 * fifth, height to sixth, right to seventh and bottom to eighth. Collage's insets table prints
 * them in that order. Every setter clamps negative values to zero and returns the stored value.
 */
package app.collage;

import android.os.Parcel;

import app.model.parcel.ParcelCounts;
import app.util3.Converter;

public final class Insets extends ParcelCounts {
    
    private Insets(Parcel source) {
        super(source);
    }

    final static Converter.Mapper<Parcel, Insets> CREATOR = (source) -> {
        return new Insets(source);
    };

    public final int getWidth() {
        return second;
    }

    public final int getHeight() {
        return sixth;
    }

    public final int getTop() {
        return fourth;
    }

    public final int getBottom() {
        return eighth;
    }

    public final int getLeft() {
        return first;
    }

    public final int getRight() {
        return seventh;
    }

    public final int getOffsetX() {
        return third;
    }

    public final int getOffsetY() {
        return fifth;
    }

    /**
     * For example, setWidth(-4) stores and returns 0, while setWidth(12) stores and returns 12.
     * The other seven setters follow the same rule.
     */
    public final int setWidth(int value) {
        value = Math.max(value, 0);
        return (second = value);
    }

    public final int setHeight(int value) {
        value = Math.max(value, 0);
        return (sixth = value);
    }

    public final int setTop(int value) {
        value = Math.max(value, 0);
        return (fourth = value);
    }

    public final int setBottom(int value) {
        value = Math.max(value, 0);
        return (eighth = value);
    }

    public final int setLeft(int value) {
        value = Math.max(value, 0);
        return (first = value);
    }

    public final int setRight(int value) {
        value = Math.max(value, 0);
        return (seventh = value);
    }

    public final int setOffsetX(int value) {
        value = Math.max(value, 0);
        return (third = value);
    }

    public final int setOffsetY(int value) {
        value = Math.max(value, 0);
        return (fifth = value);
    }
}
