/*
 * Supplies the fixed log text used when a product id or type is blank.
 */
package billing

object BlankProductIdMessage : () -> String {
    override fun invoke() = "fetchProductsItems product id or type is blank"
}
