/*
 * Holds two parallel arrays that pair each plain field name with the alias at the same index.
 * mapFieldName swaps a name for its alias by exact, case-sensitive lookup.
 */
package ads.util

object FieldNameMapper {

    /**
     * Both arrays hold 19 entries; adding, removing or reordering one without the other pairs
     * names with the wrong aliases.
     */
    val FIELD_NAMES = arrayOf(
        "os",
        "Country",
        "device",
        "replace",
        "mask",
        "free",
        "tags",
        "uuid",
        "location_id",
        "model",
        "accounts",
        "domain",
        "city_name",
        "city_country_name",
        "ip_info",
        "use_mode",
        "city_country_code",
        "btn_info",
        "update_time"
    )

    val FIELD_ALIASES = arrayOf(
        "scary",
        "idles",
        "fiscs",
        "chew",
        "memos",
        "hedera",
        "mojdi",
        "vigors",
        "pokomo",
        "lager",
        "rudd",
        "header",
        "wrest",
        "gjopa",
        "cradle",
        "french",
        "dolmas",
        "whams",
        "reword"
    )

    // Known field names are replaced by the alias at the same index; others pass through
    fun mapFieldName(fieldName: String): String {
        // "mask" sits at index 4 and becomes "memos", while "country" does not match "Country" and
        // is returned unchanged.
        val index: Int = FIELD_NAMES.indexOf(fieldName)
        return if (index != -1) FIELD_ALIASES[index] else fieldName
    }
}
