package com.peldazo.imposteur.android

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Encodes a join link that ends with the room code into a QR bitmap.
 */
internal fun roomInviteBitmap(code: String): ImageBitmap = roomQrBitmap("https://invite-host.example/j/$code")

/** A black-on-white QR code of [url], one pixel a module, quiet zone included. */
internal fun roomQrBitmap(url: String): ImageBitmap {
    val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0)
    val pixels = IntArray(matrix.width * matrix.height) { index ->
        if (matrix[index % matrix.width, index / matrix.width]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
}

/** The room code that an invite link (see [roomInviteBitmap]) carries, or null for any other link. */
internal fun roomCodeFrom(uri: Uri?): String? {
    if (uri == null || uri.host != "invite-host.example") return null
    val segments = uri.pathSegments
    if (segments.size != 2 || segments[0] != "j") return null
    return segments[1].uppercase().takeIf { it.matches(Regex("^[A-Z2-9]{6}$")) }
}
