/*
 * Makes a lazy log message with the fetched product details list, where any null entries print as
 * "null".
 */
package billing

import com.android.billingclient.api.ProductDetails

internal class ProductDetailsListLog(private val productDetailsList: MutableList<ProductDetails?>) :
    () -> String {
    override fun invoke(): String {
        return "fetchProductsItems: listOfProductDetails $productDetailsList"
    }
}
