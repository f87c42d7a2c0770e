package com.peldazo.imposteur.protocol

/** Compatibilité d'une version du protocole. */
enum class ProtocolCompatibility { SUPPORTED, CLIENT_TOO_OLD, CLIENT_TOO_NEW }
