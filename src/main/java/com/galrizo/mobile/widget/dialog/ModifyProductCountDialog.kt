package com.galrizo.mobile.widget.dialog

import android.content.Context
import android.text.TextUtils
import com.galrizo.mobile.bean.Product

/**
 * Count editor for an order line: ModifyStockDialog titled with the product's name, spec and unit.
 */
class ModifyProductCountDialog(context: Context, product: Product, count: Int) : ModifyStockDialog(
    context,
    "${product.name} ${product.propertiesName}(${product.unit})",
    "${if (TextUtils.isEmpty(product.mnemonicCode)) "" else "[${product.mnemonicCode}] "}${product.barcode}",
    count
)
