package com.peldazo.imposteur.protocol

/**
 * Name of the decode-side sentinel that [TolerantEnumSerializer] refuses to encode.
 */
const val UNKNOWN_ENUM_WIRE_VALUE = "__UNKNOWN__"
