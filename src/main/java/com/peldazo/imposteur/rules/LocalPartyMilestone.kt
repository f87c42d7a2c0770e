package com.peldazo.imposteur.rules

/**
 * The local badges — counted either in evenings or in distinct groups met (distinct signatures).
 */
enum class LocalPartyMilestone(
    val code: String,
    val target: Int,
    val axis: Axis,
) {
    /**
     * Codes are the stable identifiers; entry order sets the order of the progress list.
     */
    FIRST_LOCAL_PARTY("local_first_party", 1, Axis.EVENINGS),
    FIVE_LOCAL_PARTIES("local_five_parties", 5, Axis.EVENINGS),
    TWENTY_LOCAL_PARTIES("local_twenty_parties", 20, Axis.EVENINGS),
    FIFTY_LOCAL_PARTIES("local_fifty_parties", 50, Axis.EVENINGS),
    THREE_LOCAL_GROUPS("local_three_groups", 3, Axis.GROUPS),
    TEN_LOCAL_GROUPS("local_ten_groups", 10, Axis.GROUPS),
    ;

    /**
     * EVENINGS reads counted evenings; GROUPS reads distinct group signatures.
     */
    enum class Axis { EVENINGS, GROUPS }
}
