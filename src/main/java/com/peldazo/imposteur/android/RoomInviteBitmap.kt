package com.peldazo.imposteur.android

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Encodes a join link that ends with the room code into a QR bitmap.
 */
internal fun roomInviteBitmap(code: String): ImageBitmap = roomQrBitmap("https://invite-host.example/j/$code")
