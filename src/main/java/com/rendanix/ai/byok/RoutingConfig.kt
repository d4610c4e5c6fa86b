/*
 * Holds the user's routing choices and round-trips them through org.json. toJson writes every
 * field, and fromJson reads them back leniently: it falls back to defaults and drops malformed
 * entries instead of throwing.
 */
package com.rendanix.ai.byok

import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's routing configuration: profile, custom order and role pins.
 */
data class RoutingConfig(
    val profile: RoutingProfile = RoutingProfile.RECOMMENDED,
    val custom: List<ModelRef> = emptyList(),
    val rolePins: Map<RouteRole, ModelRef> = emptyMap(),
    /** Fallback budget; clamped to 0..12 when read from JSON. */
    val maxFallbacks: Int = 6,
    /** Opt in to models whose pricing could not be verified. */
    val allowUnknownPrice: Boolean = false,
) {
    /**
     * Role pins go under "roles", keyed by each role's code, which is the key fromJson looks up
     * when reading them back.
     */
    fun toJson(): JSONObject {
        val o = JSONObject()
            .put("profile", profile.code)
            .put("maxFallbacks", maxFallbacks)
            .put("allowUnknownPrice", allowUnknownPrice)
        val arr = JSONArray()
        for (m in custom) arr.put(m.toJson())
        o.put("custom", arr)
        val pins = JSONObject()
        for ((role, ref) in rolePins) pins.put(role.code, ref.toJson())
        o.put("roles", pins)
        return o
    }

    companion object {
        /**
         * A missing profile falls back through RoutingProfile.fromCode. The stored maxFallbacks is
         * clamped, so 20 becomes 12 and -3 becomes 0. A missing allowUnknownPrice reads as false.
         */
        fun fromJson(o: JSONObject): RoutingConfig = RoutingConfig(
            profile = RoutingProfile.fromCode(o.optString("profile")),
            custom = buildList {
                val arr = o.optJSONArray("custom")
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        // Elements that ModelRef.fromJson rejects with null are skipped, so one
                        // bad entry shortens the list instead of failing the whole load.
                        ModelRef.fromJson(arr.optJSONObject(i))?.let(::add)
                    }
                }
            },
            rolePins = buildMap {
                val pins = o.optJSONObject("roles")
                // The loop walks the known roles rather than the JSON keys, so pins stored under
                // unrecognised role codes are ignored.
                for (role in RouteRole.entries) {
                    ModelRef.fromJson(pins?.optJSONObject(role.code))?.let { put(role, it) }
                }
            },
            maxFallbacks = o.optInt("maxFallbacks", 6).coerceIn(0, 12),
            allowUnknownPrice = o.optBoolean("allowUnknownPrice"),
        )
    }
}
