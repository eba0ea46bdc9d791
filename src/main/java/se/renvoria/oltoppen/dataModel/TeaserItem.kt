/*
 * Holds one teaser entry, which may carry a nested horizontalList of further entries, and moves it
 * across Android Parcels. writeToParcel and the Parcel constructor must handle the fields in the
 * same order and encoding, because a Parcel carries no field names. Each nullable number is
 * preceded by a 1/0 presence flag, booleans travel as ints, and nested items are written by
 * recursive calls into the same Parcel.
 */
package se.renvoria.oltoppen.dataModel

import android.os.Parcel
import android.os.Parcelable

data class TeaserItem(
        var teaserType: TeaserType = TeaserType.DefaultType,
        var id: Int? = null,
        var title: String? = null,
        var image: String? = null,
        var imagePng: String? = null,
        var productName: String? = null,
        var rating: Float? = null,
        var votes: Int? = null,
        var rank: Int? = null,
        var isShortCan: Boolean = false,
        var needMoreVotes: Boolean = true,
        var usage: String? = null,
        var taste: String? = null,
        var sortiment: String? = null,
        var alcohol: String? = null,
        var country: String? = null,
        var type: String? = null,
        var link: String? = null,
        var favorite: Boolean = false,
        var horizontalList: ArrayList<TeaserItem>,
        var position: Int = 0,
        var offset: Int = 0,
        var sizeInfo: String? = null,
        var name: String? = null,
        var key: String? = null,
        var icon: String? = null
) : Parcelable {
    /**
     * Rebuilds an item by reading the fields in writeToParcel's exact order, so any mismatch
     * shifts every later read. teaserType is restored with valueOf, which throws on a name that is
     * not a TeaserType constant.
     */
    constructor(parcel: Parcel) : this(
            TeaserType.valueOf(parcel.readString()!!),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            // Items are written as a count followed by each item, without null markers
            parcel.readInt().let { count ->
                ArrayList<TeaserItem>(count).apply {
                    // Each nested item also reads its own horizontalList, so the recursion follows
                    // the written tree to whatever depth it reached.
                    repeat(count) { add(CREATOR.createFromParcel(parcel)) }
                }
            },
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teaserType.name)
        // For example, id = 5 writes 1 and then 5, while a null id writes only 0, so the reader
        // performs the second readInt only after a nonzero flag.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(imagePng)
        parcel.writeString(productName)
        if (rating != null) {
            parcel.writeInt(1)
            parcel.writeFloat(rating!!)
        } else {
            parcel.writeInt(0)
        }
        if (votes != null) {
            parcel.writeInt(1)
            parcel.writeInt(votes!!)
        } else {
            parcel.writeInt(0)
        }
        if (rank != null) {
            parcel.writeInt(1)
            parcel.writeInt(rank!!)
        } else {
            parcel.writeInt(0)
        }
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isShortCan) 1 else 0)
        parcel.writeInt(if (needMoreVotes) 1 else 0)
        parcel.writeString(usage)
        parcel.writeString(taste)
        parcel.writeString(sortiment)
        parcel.writeString(alcohol)
        parcel.writeString(country)
        parcel.writeString(type)
        parcel.writeString(link)
        parcel.writeInt(if (favorite) 1 else 0)
        // The count comes before the items so the reader knows how many to create. The list's
        // element type does not allow nulls, so no marker is written for each item.
        parcel.writeInt(horizontalList.size)
        horizontalList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(position)
        parcel.writeInt(offset)
        parcel.writeString(sizeInfo)
        parcel.writeString(name)
        parcel.writeString(key)
        parcel.writeString(icon)
    }

    /**
     * Zero reports no special contents, such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Android looks up the creator by the name CREATOR, and the Parcel constructor also calls it
     * for nested items.
     */
    companion object CREATOR : Parcelable.Creator<TeaserItem> {
        override fun createFromParcel(parcel: Parcel): TeaserItem = TeaserItem(parcel)

        override fun newArray(size: Int): Array<TeaserItem?> = arrayOfNulls(size)
    }

}
