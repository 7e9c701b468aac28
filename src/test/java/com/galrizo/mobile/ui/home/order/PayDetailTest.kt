/*
 * Follows an order's payment-detail button to its detail screen and reads the payment's
 * transaction number back out of the barcode image the screen draws. It then applies a closed
 * refund again through the password dialog. The order list's filter decides which orders are
 * listed, so the order must match the chosen date range and refund status before it can be tapped.
 */
package com.galrizo.mobile.ui.home.order

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.widget.dialog.RefundPwdDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PayDetailTest : OrderTest() {

    private fun barcode(image: ImageView): String {
        // Copies the drawn bitmap's pixels into an int array, row by row, for ZXing to binarize
        // and decode as Code 128. decode throws when no barcode is found.
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return Code128Reader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun thePaymentShowsItsTransactionAsABarcodeAndAClosedRefundIsAppliedAgain() {
        val list = openOrders()
        listed(list) { filter(list, R.id.rb_date_7days, R.id.rb_order_status_refund_closed) }
        tap(list, "DDB1008", R.id.tv_pay_detail)
        val detail = started(list, PayDetailActivity::class.java).get()
        val screen = detail.window.decorView
        assertEquals("DDB1008", text(screen, R.id.tv_order_tid))

        val pay = row(detail.findViewById<RecyclerView>(R.id.rv), 0)
        assertTrue(texts(pay).containsAll(listOf("微信支付", "129.00", "4200001234202401010008")))
        val image = pay.findViewById<ImageView>(R.id.iv_transaction_id)
        // The image is filled after the row is bound, so the test waits for a drawable before
        // decoding.
        waitFor("the barcode") { image.drawable != null }
        assertEquals("4200001234202401010008", barcode(image))

        val refund = row(detail.findViewById<RecyclerView>(R.id.rv_refund), 0)
        assertEquals("退款关闭", text(refund, R.id.tv_pay_status))
        refund.findViewById<View>(R.id.tv_refund_back).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RefundPwdDialog
        // Confirming with both fields empty keeps the dialog open and shows its warning line
        // instead of sending anything.
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals("密码和退款理由不能为空", text(dialog.window!!.decorView, R.id.tv_warning))
        dialog.findViewById<EditText>(R.id.et_pwd).setText(RefundTest.SELLER_REFUND_PASSWORD)
        dialog.findViewById<EditText>(R.id.et_content).setText("顾客再次申请")
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // The server's answer, that the refund was started again, shows in a warning dialog, and
        // dismissing it closes the detail screen.
        waitForWarning("重复发起成功")
        dismissWarning()
        assertTrue(detail.isFinishing)

        // the refund is under way again
        listed(list) { filter(list, R.id.rb_order_status_refund_pending) }
        assertEquals("REFUND_PENDING", bill(list, "DDB1008").refundinfo_list[0].pay_status)
    }
}
