/*
 * Stores a set of string-keyed Bundles alongside a view's superclass saved state, so separate
 * parts of a view can each save their own state under their own key. writeToParcel writes the
 * superclass state, then the entry count, then a key array and a matching Bundle array. The Parcel
 * constructor reads the same items back in the same order and pairs keys[i] with states[i] into
 * the map.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * A ClassLoaderCreator, so the loader given by the framework reaches the superclass
     * constructor; the one-argument variant passes null instead.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
    /**
     * Maps each key to its Bundle; if a parcel held a repeated key, put keeps the last Bundle read
     * for it.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count comes before both arrays, and both arrays are sized from it because the reads
        // fill preallocated arrays of exactly that length.
        int n = source.readInt();
        String[] keys = new String[n];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[n];
        source.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass state must come first, because super(source, loader) in the Parcel
        // constructor reads it before anything else.
        out.writeParcelable(getSuperState(), flags);
        int n = this.states.size();
        out.writeInt(n);
        String[] keys = new String[n];
        Bundle[] states = new Bundle[n];
        // Splits the map into parallel arrays by index, so keys[i] and states[i] always belong to
        // the same entry.
        for (int i = 0; i < n; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }

    /**
     * Used when saving: it wraps the superclass state and starts with an empty map for callers to
     * fill.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ExtendableSavedState{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" states=");
        sb.append(this.states);
        sb.append("}");
        return sb.toString();
    }
}
