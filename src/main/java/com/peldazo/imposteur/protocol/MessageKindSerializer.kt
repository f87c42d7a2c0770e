package com.peldazo.imposteur.protocol

/** Sérialiseur tolérant aux valeurs inconnues, ramenées à UNKNOWN. */
object MessageKindSerializer : TolerantEnumSerializer<MessageKind>(
    serialName = "com.peldazo.imposteur.protocol.MessageKind",
    entries = MessageKind.entries,
    unknown = MessageKind.UNKNOWN,
)
