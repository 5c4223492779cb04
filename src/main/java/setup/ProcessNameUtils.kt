package setup

import prefs.LocalPrefs

/** Holds the billing store the process shares, made by the first PelririxBillingStats.initialise(). */
object ProcessNameUtils {
    var store: LocalPrefs? = null
}
