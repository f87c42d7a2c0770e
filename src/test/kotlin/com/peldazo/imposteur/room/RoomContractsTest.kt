/*
 * Unit tests, run under Robolectric, pin the wire contracts of private rooms. They cover the
 * protocol envelope codec and its validation, lenient reading of enum values the client does not
 * know, and the rules on room configs, requests, commands and chat. They also check how the room
 * controller sorts incoming frames by message kind. A shared private room-command envelope
 * addressed to "server" is the valid baseline, and each case copies it with chosen fields broken
 * and compares the whole violation set, so validation must report every broken rule together.
 */
package com.peldazo.imposteur.room

import androidx.test.core.app.ApplicationProvider
import com.peldazo.imposteur.android.ImposteurApi
import com.peldazo.imposteur.android.RoomController
import com.peldazo.imposteur.android.decodeRoomFrame
import com.peldazo.imposteur.protocol.MessageKind
import com.peldazo.imposteur.protocol.MessageVisibility
import com.peldazo.imposteur.protocol.ProtocolCodec
import com.peldazo.imposteur.protocol.ProtocolCompatibility
import com.peldazo.imposteur.protocol.ProtocolEnvelope
import com.peldazo.imposteur.protocol.ProtocolValidationException
import com.peldazo.imposteur.protocol.ProtocolViolation.*
import com.peldazo.imposteur.protocol.protocolCompatibility
import com.peldazo.imposteur.protocol.violations
import com.peldazo.imposteur.room.RoomContractViolation.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomContractsTest {
    /**
     * Valid baseline: private visibility with exactly one non-blank recipient and a kind that
     * allows private delivery, so any copy that breaks one field should yield just that field's
     * violations.
     */
    private val envelope = ProtocolEnvelope(
        messageId = "m1", sessionId = "room", gameId = "room", roundId = "r1", revision = 3,
        visibility = MessageVisibility.PRIVATE, recipientParticipantIds = listOf("server"), kind = MessageKind.ROOM_COMMAND,
    )

    /**
     * Returns the violations carried by a RoomContractValidationException, or an empty set when
     * the block returns normally; any other exception is not caught and fails the test.
     */
    private fun roomViolations(block: () -> Any?): Set<RoomContractViolation> =
        try {
            block()
            emptySet()
        } catch (error: RoomContractValidationException) {
            error.violations
        }

    @Test
    fun theCodecChecksVersionsVisibilityAndRecipients() {
        assertEquals(envelope, ProtocolCodec.decode(ProtocolCodec.encode(envelope)))
        // Version 0 counts as a too-old client and 2 as too new, bracketing the version 1 that
        // encode writes.
        assertEquals(ProtocolCompatibility.CLIENT_TOO_OLD, protocolCompatibility(0))
        assertEquals(ProtocolCompatibility.CLIENT_TOO_NEW, protocolCompatibility(2))
        // The replace assumes encode writes compact JSON with no space after the colon; if the
        // text did not match, decode would succeed and assertThrows would fail.
        val newer = ProtocolCodec.encode(envelope).replace("\"protocolVersion\":1", "\"protocolVersion\":2")
        assertEquals(setOf(UNSUPPORTED_PROTOCOL_VERSION), assertThrows(ProtocolValidationException::class.java) { ProtocolCodec.decode(newer) }.violations)
        // One copy breaks six rules and all six must come back: a whitespace message id, an empty
        // session id, revision -1, a round id with a null game id, and two empty recipients, which
        // count as both blank and duplicate. NEGATIVE_REVISION is fully qualified because both
        // star imports define that name.
        assertEquals(
            setOf(BLANK_MESSAGE_ID, BLANK_SESSION_ID, com.peldazo.imposteur.protocol.ProtocolViolation.NEGATIVE_REVISION, ROUND_WITHOUT_GAME, BLANK_RECIPIENT, DUPLICATE_RECIPIENT),
            envelope.copy(messageId = " ", sessionId = "", revision = -1, gameId = null, recipientParticipantIds = listOf("", "")).violations(),
        )
        assertEquals(setOf(PRIVATE_WITHOUT_RECIPIENT), envelope.copy(recipientParticipantIds = emptyList()).violations())
        assertEquals(setOf(PUBLIC_WITH_RECIPIENT), envelope.copy(visibility = MessageVisibility.PUBLIC).violations())
        // Recipients are cleared so that a private-state kind sent public trips only the
        // visibility rule.
        assertEquals(
            setOf(PRIVATE_KIND_REQUIRES_PRIVATE_VISIBILITY),
            envelope.copy(visibility = MessageVisibility.PUBLIC, recipientParticipantIds = emptyList(), kind = MessageKind.ROOM_PRIVATE_STATE).violations(),
        )
        // Encoding validates as well, so an invalid envelope is refused before any text is
        // produced.
        assertThrows(ProtocolValidationException::class.java) { ProtocolCodec.encode(envelope.copy(recipientParticipantIds = emptyList())) }
    }

    /**
     * Decoding turns an enum name the client lacks into UNKNOWN instead of failing, while encoding
     * UNKNOWN throws, so an unrecognised value can be read and reported but not written back out.
     */
    @Test
    fun tolerantEnumsDecodeUnknownValuesAndRefuseToEncodeThem() {
        val json = Json { ignoreUnknownKeys = true }
        val decoded = json.decodeFromString(ProtocolEnvelope.serializer(), ProtocolCodec.encode(envelope).replace("ROOM_COMMAND", "TELEPORT"))
        assertEquals(MessageKind.UNKNOWN, decoded.kind)
        val config = json.encodeToJsonElement(defaultRoomConfig(RoomPartyType.FAMILY)).jsonObject
        // In the map sum the later entries win, so the three enum fields of a default family
        // config are replaced by names outside their enums.
        val newer = JsonObject(config + mapOf("voteMode" to JsonPrimitive("RANKED"), "gameMode" to JsonPrimitive("blind"), "visibility" to JsonPrimitive("FRIENDS")))
        val read = json.decodeFromJsonElement(PrivateRoomConfig.serializer(), newer)
        assertEquals(listOf(RoomVoteMode.UNKNOWN, RoomGameMode.UNKNOWN, RoomVisibility.UNKNOWN), listOf(read.voteMode, read.gameMode, read.visibility))
        // Three UNKNOWN fields still give one UNKNOWN_ENUM_VALUE, since violations form a set.
        assertEquals(setOf(UNKNOWN_ENUM_VALUE), read.violations())
        assertThrows(SerializationException::class.java) { json.encodeToString(PrivateRoomConfig.serializer(), read) }
        assertThrows(SerializationException::class.java) { ProtocolCodec.encode(envelope.copy(kind = MessageKind.UNKNOWN)) }
    }

    @Test
    fun defaultConfigsAreValidAndTheConfigRulesHold() {
        // The party type's name is the assertion message, so a failing default names its type.
        RoomPartyType.entries.forEach { assertEquals(it.name, emptySet<RoomContractViolation>(), defaultRoomConfig(it).violations()) }
        val kids = defaultRoomConfig(RoomPartyType.KIDS)
        // A kids config refuses spicy content and Mr White and needs an end other than FREE; all
        // three breaches are reported together.
        assertEquals(
            setOf(SPICY_REQUIRES_ADULT_PARTY, MR_WHITE_NOT_ALLOWED_FOR_KIDS, KIDS_REQUIRES_FINISH_LINE),
            kids.copy(spicyContentEnabled = true, mrWhiteEnabled = true, endKind = RoomEndKind.FREE).violations(),
        )
        // Impostors stay under half the seats: 12 allow 5, and a limit out of range still allows 1.
        assertEquals(emptySet<RoomContractViolation>(), kids.copy(impostorCount = 5).violations())
        // 6 of 12 is exactly half, the first count refused.
        assertEquals(setOf(INVALID_IMPOSTOR_COUNT), kids.copy(impostorCount = 6).violations())
        // Each value is refused here; no impostor violation appears, so an out-of-range maxPlayers
        // does not also invalidate the kids default impostor count.
        assertEquals(
            setOf(INVALID_PLAYER_LIMIT, INVALID_TARGET_PLAYERS, INVALID_TIMER, INVALID_CLUE_ROUNDS),
            kids.copy(maxPlayers = 13, targetPlayers = 7, timerSeconds = 601, clueRounds = 6).violations(),
        )
        assertEquals(setOf(INVALID_PLAYER_LIMIT), kids.copy(maxPlayers = 2, impostorCount = 1).violations())
    }

    @Test
    fun requestsCommandsAndChatAreValidated() {
        val config = defaultRoomConfig(RoomPartyType.ADULTS)
        // A whitespace device id is blank, the two empty profile ids are both blank and duplicate,
        // and zero impostors is invalid, so the config inside the request is checked along with
        // the request.
        assertEquals(
            setOf(BLANK_DEVICE_ID, BLANK_PROFILE_ID, DUPLICATE_PROFILE_ID, INVALID_IMPOSTOR_COUNT),
            roomViolations { CreatePrivateRoomRequest(" ", config.copy(impostorCount = 0), familyProfileIds = listOf("", "")).requireValid() },
        )
        // A 129-character device id and twelve family profiles are each refused, in one pass.
        assertEquals(setOf(DEVICE_ID_TOO_LONG, TOO_MANY_PROFILES), roomViolations {
            CreatePrivateRoomRequest("d".repeat(129), config, familyProfileIds = List(12) { "p$it" }).requireValid()
        })
        assertEquals(emptySet<RoomContractViolation>(), roomViolations { JoinPrivateRoomRequest("AB23CD", "device").requireValid() })
        // Codes are refused when lowercase, five characters long, or containing 0 and 1, while
        // AB23CD passes; each code is the assertion message.
        listOf("ab23cd", "AB23C", "AB01CD").forEach { assertEquals(it, setOf(INVALID_ROOM_CODE), roomViolations { JoinPrivateRoomRequest(it, "device").requireValid() }) }
        val command = RoomCommand("c1", 2, kind = RoomCommandKind.CLUE_GIVEN, clue = "rapide")
        assertEquals(command, RoomContractCodec.decodeCommand(RoomContractCodec.encodeCommand(command)))
        // For a CLUE_GIVEN command, a blank id, revision -1 and a whitespace clue are reported
        // together; this NEGATIVE_REVISION is the room-contract one.
        assertEquals(setOf(BLANK_COMMAND_ID, RoomContractViolation.NEGATIVE_REVISION, BLANK_CLUE), roomViolations { command.copy(commandId = "", expectedRevision = -1, clue = " ").requireValid() })
        // encodeCommand validates too, throwing the room exception for a 129-character id and a
        // 121-character clue.
        assertEquals(setOf(COMMAND_ID_TOO_LONG, CLUE_TOO_LONG), roomViolations { RoomContractCodec.encodeCommand(command.copy(commandId = "c".repeat(129), clue = "x".repeat(121))) })
        // sanitized trims surrounding whitespace, newline included; text that is only whitespace
        // throws as blank, and 501 characters throws as too long.
        assertEquals(RoomChatSend("salut"), RoomChatSend("  salut \n").sanitized())
        assertEquals(setOf(BLANK_CHAT_MESSAGE), roomViolations { RoomChatSend("   ").sanitized() })
        assertEquals(setOf(CHAT_MESSAGE_TOO_LONG), roomViolations { RoomChatSend("x".repeat(501)).sanitized() })
        // A clue given aloud is the marker text.
        assertTrue(RoomClue("p", SPOKEN_ALOUD_CLUE_TEXT, 1).spokenAloud)
    }

    @Test
    fun eachKindOfRoomFrameIsDecoded() {
        // The controller is built only to reach its api's Json and decodeRoomFrame, and it is
        // closed at the end.
        val room = RoomController(ApplicationProvider.getApplicationContext(), ImposteurApi("http://127.0.0.1:9"), { null }, CoroutineScope(Dispatchers.Main))
        val json = room.api.json
        // Private frames go to "me" and public ones carry no recipients, so every frame built here
        // passes envelope validation.
        fun frame(kind: MessageKind, payload: JsonObject, private: Boolean = false) = ProtocolCodec.encode(
            envelope.copy(kind = kind, payload = payload, visibility = if (private) MessageVisibility.PRIVATE else MessageVisibility.PUBLIC, recipientParticipantIds = if (private) listOf("me") else emptyList()),
        )
        val snapshot = RoomSnapshot("room", "AB23CD", defaultRoomConfig(RoomPartyType.FAMILY), 3, RoomPhase.LOBBY, "host", members = emptyList(), players = emptyList())
        val message = RoomChatMessage("c", "host", null, "Hôte", "salut", 1)
        val state = RoomPrivateState("room", revision = 3, memberId = "me", players = listOf(PrivatePlayerState("p", RoomRole.CREW, "Chat")))
        // Each kind maps to its own DecodedFrame: an event carries a revision with the snapshot,
        // chat and history carry messages, private state comes from a private frame, ERROR passes
        // its raw payload object through, and HELLO is ignored.
        assertEquals(RoomController.DecodedFrame.Event(3, snapshot), room.decodeRoomFrame(frame(MessageKind.ROOM_EVENT, json.encodeToJsonElement(snapshot).jsonObject)))
        assertEquals(RoomController.DecodedFrame.Chat(message), room.decodeRoomFrame(frame(MessageKind.CHAT_MESSAGE, json.encodeToJsonElement(message).jsonObject)))
        assertEquals(RoomController.DecodedFrame.History(listOf(message)), room.decodeRoomFrame(frame(MessageKind.CHAT_HISTORY, json.encodeToJsonElement(RoomChatHistory(listOf(message))).jsonObject)))
        assertEquals(RoomController.DecodedFrame.PrivateState(state), room.decodeRoomFrame(frame(MessageKind.ROOM_PRIVATE_STATE, json.encodeToJsonElement(state).jsonObject, private = true)))
        val error = json.encodeToJsonElement(RoomError(RoomErrorCode.NOT_HOST, "Seul l’hôte")).jsonObject
        assertEquals(RoomController.DecodedFrame.Failure(error), room.decodeRoomFrame(frame(MessageKind.ERROR, error)))
        assertEquals(RoomController.DecodedFrame.Ignored, room.decodeRoomFrame(frame(MessageKind.HELLO, JsonObject(emptyMap()))))
        // An empty event payload throws SerializationException rather than turning into Ignored or
        // Failure.
        assertThrows(SerializationException::class.java) { room.decodeRoomFrame(frame(MessageKind.ROOM_EVENT, JsonObject(emptyMap()))) }
        room.close()
    }
}
