package com.peldazo.imposteur.protocol

/** Sérialiseur tolérant aux valeurs inconnues, ramenées à UNKNOWN. */
object MessageKindSerializer : TolerantEnumSerializer<MessageKind>(
    serialName = "com.peldazo.imposteur.protocol.MessageKind",
    values = MessageKind.entries,
    unknownValue = MessageKind.UNKNOWN,
)
