/*
 * Holds the app's fixed French interface fragments as ready-made composable lambdas: button
 * contents, field labels, dialog titles and texts, and a few list items. Each value's receiver
 * type matches where it can be placed. RowScope values fill row-scoped button slots, receiver-less
 * values fill plain slots such as labels and dialog text, ColumnScope values stack card bodies,
 * and LazyItemScope values can be emitted as lazy list items. Some item values wrap card bodies
 * declared earlier in the object. Colour arguments come from shared theme values, which keeps
 * destructive, muted and neutral actions visually consistent.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * A single shared instance is built on first access, so each lambda is allocated once and the same
 * reference is handed out on every recomposition instead of a new lambda per call.
 */
internal object ComposableSingletonsMainActivity {
    /**
     * The RowScope receiver is needed only so the type fits a row-scoped slot; the body uses no
     * RowScope members and could not be passed where a ColumnScope or plain slot is expected.
     */
    val openSettingsButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Ouvrir les réglages")
    }

    val laterButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Plus tard")
    }

    /**
     * Receiver-less, so it fits slots typed as a plain composable, such as a dialog title; a
     * RowScope value would not type-check there.
     */
    val microphoneBlockedTitle: @Composable (() -> Unit) = {
        Text("Micro bloqué")
    }

    val microphoneBlockedText: @Composable (() -> Unit) = {
        Text("Android ne redemandera plus l’autorisation. Tu peux l’activer depuis les réglages de l’application, ou jouer avec les indices écrits.")
    }

    /**
     * Passing DangerText overrides the default text colour. The same colour marks the other
     * irreversible or hostile actions here: deleting a profile or account, blocking, rejecting a
     * clue, reporting and confirming the end of a game.
     */
    val deleteForeverButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer définitivement", color = DangerText)
    }

    val cancelDeletionButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Annuler")
    }

    val deleteAccountTitle: @Composable (() -> Unit) = {
        Text("Supprimer ce compte ?")
    }

    val deleteAccountText: @Composable (() -> Unit) = {
        Text("Le compte, les profils familiaux, la progression et les jetons seront définitivement effacés. Cette action est irréversible.")
    }

    /**
     * The ColumnScope receiver makes the title and the muted status line stack vertically inside
     * whatever column-based container runs this body.
     */
    val restoringSessionCardContent: @Composable (ColumnScope.() -> Unit) = {
        SectionTitle("Retrouve ta table")
        Text("Restauration de ta session…", color = Muted)
    }

    /**
     * Reuses restoringSessionCardContent as the card body. Object properties initialize in
     * declaration order, so restoringSessionCardContent must stay declared before this one.
     */
    val restoringSessionItem: @Composable (LazyItemScope.() -> Unit) = {
        KibluffCard(Cyan, restoringSessionCardContent)
    }

    val emailLabel: @Composable (() -> Unit) = {
        Text("Adresse e-mail")
    }

    val verificationCodeLabel: @Composable (() -> Unit) = {
        Text("Code reçu par e-mail")
    }

    val newPasswordLabel: @Composable (() -> Unit) = {
        Text("Nouveau mot de passe")
    }

    val backToSignInButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Revenir à la connexion")
    }

    val registrationNameLabel: @Composable (() -> Unit) = {
        Text("Prénom ou pseudo")
    }

    /**
     * The twelve-character minimum exists only as label text; nothing in this object checks a
     * password length, so the figure must be kept in step with wherever the rule is enforced.
     */
    val passwordLabel: @Composable (() -> Unit) = {
        Text("Mot de passe (12 caractères minimum)")
    }

    val forgotPasswordButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Mot de passe oublié ?")
    }

    /**
     * Same text as verificationCodeLabel, but a separate value, so editing one leaves the
     * other unchanged.
     */
    val passwordResetCodeLabel: @Composable (() -> Unit) = {
        Text("Code reçu par e-mail")
    }

    val resendCodeButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Renvoyer le code")
    }

    val displayNameLabel: @Composable (() -> Unit) = {
        Text("Nom affiché")
    }

    val saveProfileButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Enregistrer mon profil")
    }

    val deleteProfileButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer", color = DangerText)
    }

    /**
     * Same text as registrationNameLabel, kept as an independent value.
     */
    val profileNameLabel: @Composable (() -> Unit) = {
        Text("Prénom ou pseudo")
    }

    val deleteAccountButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer mon compte", color = DangerText)
    }

    val friendUsernameLabel: @Composable (() -> Unit) = {
        Text("Inviter un pseudo")
    }

    val sendInvitationButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Envoyer l’invitation")
    }

    val acceptButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Accepter")
    }

    val removeFriendButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Retirer", color = Muted)
    }

    val blockButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Bloquer", color = DangerText)
    }

    val unblockButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Débloquer")
    }

    val appealMessageLabel: @Composable (() -> Unit) = {
        Text("Pourquoi souhaites-tu contester ?")
    }

    /**
     * As with the password label, the six-character length is only displayed here, and changing
     * the real code length needs this text updated by hand.
     */
    val roomCodeLabel: @Composable (() -> Unit) = {
        Text("Code à 6 caractères")
    }

    val scanQrCodeButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Scanner le QR code")
    }

    val cancelSearchButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Annuler la recherche")
    }

    val refreshGooglePlayButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Actualiser Google Play")
    }

    val endRoomTitle: @Composable (() -> Unit) = {
        Text("Terminer la partie ?")
    }

    val endRoomText: @Composable (() -> Unit) = {
        Text("La table se ferme pour tout le monde et le classement final est enregistré. Cette action ne peut pas être annulée.")
    }

    val confirmEndButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Terminer", color = DangerText)
    }

    val keepPlayingButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Continuer à jouer")
    }

    val dealRolesButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Distribuer les rôles")
    }

    val clueLabel: @Composable (() -> Unit) = {
        Text("Ton indice")
    }

    val rejectClueButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Refuser", color = DangerText)
    }

    val startDiscussionButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Passer à la discussion")
    }

    val chatMessageLabel: @Composable (() -> Unit) = {
        Text("Écrire à la table")
    }

    val eliminateNobodyButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("N’éliminer personne")
    }

    /**
     * The message shown when a table's vote mode is not recognised. It tells this player to update
     * while stating that the other players can carry on.
     */
    val unknownVoteModeCardContent: @Composable (ColumnScope.() -> Unit) = {
        SectionTitle("Vote indisponible")
        Text("Cette table vote d’une façon que ta version du jeu ne connaît pas encore. Mets Kibluff à jour pour participer au vote ; en attendant, les autres joueurs peuvent continuer.", color = Muted)
    }

    /**
     * Wraps unknownVoteModeCardContent in a card, so it must stay declared first, for the same
     * initialization-order reason.
     */
    val unknownVoteModeItem: @Composable (LazyItemScope.() -> Unit) = {
        KibluffCard(Tangerine, unknownVoteModeCardContent)
    }

    /**
     * Uses DangerTextSoft, a softer tone than the DangerText used by confirmEndButtonContent, so
     * the button that opens the end-game dialog looks less final than the confirmation inside it.
     */
    val endRoomButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Terminer la partie", color = DangerTextSoft)
    }

    val reportButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Signaler", color = DangerText)
    }

    /**
     * Emitted as a list item with no card around it. fillMaxWidth gives the Text the full item
     * width so that TextAlign.Center centres it across the list. Without it the Text shrinks to
     * its content and a single line would not appear centred.
     */
    val ratingHintItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Tu peux noter ou signaler un joueur depuis le résultat de la dernière manche.",
            modifier = Modifier.fillMaxWidth(),
            color = Muted,
            textAlign = TextAlign.Center
        )
    }

    val leaveButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Quitter")
    }

    /**
     * Same text as leaveButtonContent. The two values are independent, so changing one does not
     * change the other.
     */
    val leaveAfterResultsButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Quitter")
    }

    val abstainButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("S’abstenir")
    }

    /**
     * Plain label slot like the other field labels. The text names the secret word, and this value
     * has no colour override.
     */
    val secretWordLabel: @Composable (() -> Unit) = {
        Text("Le mot secret")
    }
}
