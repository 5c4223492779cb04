package currency

import java.util.Currency
import java.util.TreeSet

/** The ISO 4217 currency codes, in any letter case ("usd" is USD). */
object CurrencyCodes {
    val iso4217_currency_codes: Set<String> =
        Currency.getAvailableCurrencies().mapTo(TreeSet(String.CASE_INSENSITIVE_ORDER)) { it.currencyCode }
}
