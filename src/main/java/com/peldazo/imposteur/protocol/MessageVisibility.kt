/*
 * Two visibility levels for protocol messages, serialized by their enum names.
 */
package com.peldazo.imposteur.protocol

import kotlinx.serialization.Serializable

@Serializable
enum class MessageVisibility { PUBLIC, PRIVATE }
