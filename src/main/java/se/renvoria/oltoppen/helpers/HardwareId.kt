package se.renvoria.oltoppen.helpers

import android.content.Context
import java.util.UUID

object HardwareId {
    /**
     * This device's id, sent to the API as the user. Made once and kept in the app's preferences.
     */
    fun get(context: Context): String {
        val prefs = context.getSharedPreferences("hardware_id", Context.MODE_PRIVATE)
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
    }
}
