/*
 * Adapts a LoaderParcelCreator to the platform Parcelable.ClassLoaderCreator interface.
 * toParcelableCreator wraps the given creator, and each adapter method forwards to it unchanged.
 * The parcel, class loader and array size pass straight through.
 */
package app.compat;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public final class ParcelableCompat {
    @Deprecated
    public static <T> Parcelable.Creator<T> toParcelableCreator(LoaderParcelCreator<T> loaderParcelCreator) {
        return new ParcelableCreatorAdapter<>(loaderParcelCreator);
    }

    static class ParcelableCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
        private final LoaderParcelCreator<T> delegate;

        ParcelableCreatorAdapter(LoaderParcelCreator<T> delegate) {
            this.delegate = delegate;
        }

        @Override // android.os.Parcelable.Creator
        public T createFromParcel(Parcel parcel) {
            return this.delegate.createFromParcel(parcel, null);
        }

        @Override // android.os.Parcelable.Creator
        public T[] newArray(int size) {
            return this.delegate.newArray(size);
        }

        @Override // android.os.Parcelable.ClassLoaderCreator
        public T createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return this.delegate.createFromParcel(parcel, classLoader);
        }
    }
}
