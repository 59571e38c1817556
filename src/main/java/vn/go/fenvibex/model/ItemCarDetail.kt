/*
 * Parcelable record of one car model. writeToParcel writes eight strings and the seat count in
 * declaration order, and createFromParcel reads them back in exactly that order, with seats read
 * by readInt in sixth place. Adding, removing or reordering a field therefore means changing both
 * sides together, or every later value is read into the wrong field.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

/** One model version of a car brand with its listed price; code and type identify the model. */
class ItemCarDetail(
    val code: String?,
    val type: String?,
    val name: String?,
    val version: String?,
    val priceText: String?,
    val seats: Int,
    val fuel: String?,
    val origin: String?,
    val image: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(version)
        dest.writeString(priceText)
        dest.writeInt(seats)
        dest.writeString(fuel)
        dest.writeString(origin)
        dest.writeString(image)
    }

    companion object CREATOR : Parcelable.Creator<ItemCarDetail> {
        override fun createFromParcel(source: Parcel) = ItemCarDetail(
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readInt(), source.readString(), source.readString(), source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ItemCarDetail>(size)
    }
}
