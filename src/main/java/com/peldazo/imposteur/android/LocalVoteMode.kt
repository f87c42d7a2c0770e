/*
 * Names the two vote modes a local game can use.
 */
package com.peldazo.imposteur.android

enum class LocalVoteMode {
    COLLECTIVE,
    SECRET_BALLOT,
}
