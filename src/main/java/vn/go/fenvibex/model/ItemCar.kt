/*
 * Parcelable holder of a brand name and its list of ItemCarDetail records. writeToParcel and
 * CREATOR must use the same order: the brand string first, then the typed list, which is read back
 * through ItemCarDetail.CREATOR.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

/** A car brand and its model versions. */
class ItemCar(val brand: String?, val details: ArrayList<ItemCarDetail>?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(brand)
        dest.writeTypedList(details)
    }

    companion object CREATOR : Parcelable.Creator<ItemCar> {
        override fun createFromParcel(source: Parcel) =
            ItemCar(source.readString(), source.createTypedArrayList(ItemCarDetail.CREATOR))

        override fun newArray(size: Int) = arrayOfNulls<ItemCar>(size)
    }
}
