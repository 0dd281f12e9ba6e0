/*
 * Callback that rebuilds objects from a Parcel using a given class loader.
 */
package app.compat;

import android.os.Parcel;

@Deprecated
public interface LoaderParcelCreator<T> {
    T createFromParcel(Parcel parcel, ClassLoader classLoader);

    T[] newArray(int size);
}
