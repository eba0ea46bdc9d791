/*
 * Lists teaser kinds. set maps "recommendations" to Recommendations and every other string to
 * DefaultType.
 */
package se.renvoria.oltoppen.dataModel

enum class TeaserType {
    Recommendations,
    HorizontalItem,
    MenuLabel,
    Menu,
    DefaultType;

    companion object {
        fun set(type: String): TeaserType = when (type) {
            "recommendations" -> Recommendations

            else -> DefaultType
        }
    }

}
