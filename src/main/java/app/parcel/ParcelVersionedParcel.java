/*
 * Implements VersionedParcel on top of an Android Parcel, writing each field as a size int, an id
 * int and then the value. Starting a field with p first closes the previous one through a, which
 * goes back and fills in that field's size. Reading with i walks those size headers from mNextRead
 * until the wanted id appears. b creates a nested reader and writer over the same Parcel, starting
 * at the current position, with its prefix extended by two spaces. Values use the Parcel's own
 * encodings for ints, strings, byte arrays, char sequences and parcelables.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public final class ParcelVersionedParcel extends VersionedParcel {
    public final Parcel mParcel;
    /**
     * Parcel position where reading of field headers stops.
     */
    public final int mEnd;
    /**
     * Maps each field id to the Parcel position of its size slot, which a uses to fill in the size
     * later.
     */
    public final SparseIntArray mPositionLookup = new SparseIntArray();
    public final int mStart;
    public final String mPrefix;
    /**
     * Parcel position of the next field header to read; it starts at mStart and moves forward by
     * each field's size.
     */
    public int mNextRead;
    /**
     * Id of the field currently being written; at -1, before the first p call, a writes nothing.
     */
    public int mFieldId = -1;
    /**
     * Id of the last field header read by i, or -1 before any header has been read.
     */
    public int mCurrentField = -1;

    /**
     * Covers the parcel from its current position to its data size, with an empty prefix and new
     * caches.
     */
    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new u.a<String, Method>(), new u.a<String, Method>(),
                new u.a<String, Class>());
    }

    public ParcelVersionedParcel(Parcel p, int start, int end, String prefix, u.a<String, Method> readCache,
                                 u.a<String, Method> writeCache, u.a<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        this.mParcel = p;
        this.mStart = start;
        this.mEnd = end;
        this.mNextRead = this.mStart;
        this.mPrefix = prefix;
    }

    // Writes the size of the field being closed back at the field's start position
    @Override
    public final void a() {
        // Example: a field whose size slot is at position 100, closed when the parcel is at 140,
        // gets 40 written at 100. That size covers the size int, the id int and the value, and the
        // write position is then restored to 140.
        int end = this.mFieldId;
        if (end >= 0) {
            int pos = this.mPositionLookup.get(end);
            final int curr = this.mParcel.dataPosition();
            this.mParcel.setDataPosition(pos);
            this.mParcel.writeInt(curr - pos);
            this.mParcel.setDataPosition(curr);
        }
    }

    @Override
    public final VersionedParcel b() {
        final Parcel parcel = this.mParcel;
        final int position = parcel.dataPosition();
        // The child ends at the parent's next-read position if the parent has read any field
        // header, and at the parent's end otherwise.
        return new ParcelVersionedParcel(parcel, position,
                this.mNextRead == this.mStart ? this.mEnd : this.mNextRead,
                com.google.common.base.a.q(new StringBuilder(), this.mPrefix, "  "), this.a_4, this.b, this.c);
    }

    @Override
    public final boolean f() {
        return this.mParcel.readInt() != 0;
    }

    @Override
    public final byte[] g() {
        byte[] bytes;
        int length = this.mParcel.readInt();
        // A negative length, written by r for a null array, reads back as null.
        if (length < 0) {
            bytes = null;
        } else {
            bytes = new byte[length];
            this.mParcel.readByteArray(bytes);
        }
        return bytes;
    }

    @Override
    public final CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.mParcel);
    }

    // Skips forward field by field until the requested field id is reached
    @Override
    public final boolean i(int fieldId) {
        // Example with fields 3 then 5, asking for 4: the loop reads header 3, then header 5, then
        // returns false because "5" compares above "4". Ids are compared as decimal strings, so
        // "10" sorts before "9". On success the Parcel is left just past the id, at the start of
        // the value. If the loop stops at mEnd, the last header read decides the result.
        while (this.mNextRead < this.mEnd) {
            if (this.mCurrentField == fieldId) {
                return true;
            }
            if (String.valueOf(this.mCurrentField).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.mParcel.setDataPosition(this.mNextRead);
            int size = this.mParcel.readInt();
            this.mCurrentField = this.mParcel.readInt();
            this.mNextRead += size;
        }
        return this.mCurrentField == fieldId;
    }

    @Override
    public final int j() {
        return this.mParcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T l() {
        // Uses this class's class loader to find the Parcelable's creator.
        return (T) this.mParcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public final String n() {
        return this.mParcel.readString();
    }

    @Override
    public final void p(int fieldId) {
        // Closes the previous field first, so its size is filled in before the new header is
        // written.
        a();
        this.mFieldId = fieldId;
        this.mPositionLookup.put(fieldId, this.mParcel.dataPosition());
        // Zero holds the place of the size until a overwrites it.
        t(0);
        t(fieldId);
    }

    @Override
    public final void q(boolean val) {
        // Stored as a full int, 1 or 0; f treats any nonzero value as true.
        this.mParcel.writeInt(val ? 1 : 0);
    }

    @Override
    public final void r(byte[] value) {
        if (value != null) {
            this.mParcel.writeInt(value.length);
            this.mParcel.writeByteArray(value);
        } else {
            // -1 marks a null array, which g turns back into null.
            this.mParcel.writeInt(-1);
        }
    }

    @Override
    public final void s(CharSequence value) {
        TextUtils.writeToParcel(value, this.mParcel, 0);
    }

    @Override
    public final void t(int value) {
        this.mParcel.writeInt(value);
    }

    @Override
    public final void v(Parcelable p) {
        this.mParcel.writeParcelable(p, 0);
    }

    @Override
    public final void x(String value) {
        this.mParcel.writeString(value);
    }
}
