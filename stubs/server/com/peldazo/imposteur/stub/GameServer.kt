/*
 * Stand-in for the game server that the app talks to through ImposteurApi (HTTP + JSON, and a
 * WebSocket for rooms). That server is not part of this code and cannot be had here, so this one
 * serves the same paths, methods and bodies from memory, on this machine. It validates what it
 * receives with the project's own contract code (a request they reject gets a 4xx) and computes
 * every answer from what it was sent. E-mail is a stand-in too: the mail it would send is written
 * to its output.
 *
 * Started two ways: by README's command (main below, on a port it prints), or from a test in the
 * same JVM, on a free port: GameServer().start().
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.room.RoomError
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.response.respond
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

val serverJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
}

/** A refusal that reaches the client as [status]. */
class HttpError(val status: HttpStatusCode, message: String, val roomError: RoomError? = null) : Exception(message)

fun refuse(status: HttpStatusCode, message: String): Nothing = throw HttpError(status, message)

@Serializable
data class ErrorBody(val message: String)

class GameServer(val state: ServerState = ServerState(), private val port: Int = 0) {
    private val server: EmbeddedServer<*, *> = embeddedServer(CIO, port = port, host = "127.0.0.1") { gameServer(state) }

    /** Starts serving and answers the port it listens on. */
    fun start(): Int {
        server.start(wait = false)
        return runBlocking { server.engine.resolvedConnectors().first().port }
    }

    fun stop() = server.stop(100, 1_000)
}

fun Application.gameServer(state: ServerState) {
    install(ContentNegotiation) { json(serverJson) }
    install(WebSockets)
    install(StatusPages) {
        exception<HttpError> { call, error ->
            error.roomError?.let { call.respond(error.status, it) } ?: call.respond(error.status, ErrorBody(error.message.orEmpty()))
        }
        // The contracts' own validation (requireValid, validated*) throws IllegalArgumentException.
        exception<IllegalArgumentException> { call, error -> call.respondRefusal(error) }
        exception<BadRequestException> { call, error -> call.respondRefusal(error) }
        exception<SerializationException> { call, error -> call.respondRefusal(error) }
    }
    routing {
        accountRoutes(state)
        roomRoutes(state)
        storeRoutes(state)
    }
}

private suspend fun ApplicationCall.respondRefusal(error: Exception) =
    respond(HttpStatusCode.BadRequest, ErrorBody(error.message ?: "Requête invalide"))

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    val server = GameServer(port = port)
    val bound = server.start()
    println("Stand-in game server on http://127.0.0.1:$bound (start the app with -Dkibluff.baseUrl=http://127.0.0.1:$bound)")
    Thread.currentThread().join()
}
