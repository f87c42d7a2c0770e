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
 * Every value here is a composable lambda that captures no state or parameters, so one instance is
 * shared by all callers. Text that depends on runtime data cannot live here.
 */
internal object ComposableSingletonsMainActivity {
    val `lambda$869681187`: @Composable (RowScope.() -> Unit) = {
        Text("Ouvrir les réglages")
    }

    val `lambda$-480728923`: @Composable (RowScope.() -> Unit) = {
        Text("Plus tard")
    }

    val `lambda$1311319658`: @Composable (() -> Unit) = {
        Text("Micro bloqué")
    }

    val `lambda$-1511369045`: @Composable (() -> Unit) = {
        Text("Android ne redemandera plus l’autorisation. Tu peux l’activer depuis les réglages de l’application, ou jouer avec les indices écrits.")
    }

    /**
     * Destructive or irreversible actions use DangerText, while neutral dismissals use Muted. Keep
     * this split when adding actions.
     */
    val `lambda$-1782754776`: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer définitivement", color = DangerText)
    }

    val `lambda$-1295681050`: @Composable (RowScope.() -> Unit) = {
        Text("Annuler")
    }

    val `lambda$1770971329`: @Composable (() -> Unit) = {
        Text("Supprimer ce compte ?")
    }

    val `lambda$2014508192`: @Composable (() -> Unit) = {
        Text("Le compte, les profils familiaux, la progression et les jetons seront définitivement effacés. Cette action est irréversible.")
    }

    val `lambda$1219267075`: @Composable (ColumnScope.() -> Unit) = {
        SectionTitle("Retrouve ta table")
        Text("Restauration de ta session…", color = Muted)
    }

    /**
     * Reuses the lambda above as the card body. Object properties initialize in declaration order,
     * so that lambda must stay declared before this one.
     */
    val `lambda$1819589794`: @Composable (LazyItemScope.() -> Unit) = {
        KibluffCard(Cyan, `lambda$1219267075`)
    }

    val `lambda$-1723657774`: @Composable (() -> Unit) = {
        Text("Adresse e-mail")
    }

    val `lambda$-177570532`: @Composable (() -> Unit) = {
        Text("Code reçu par e-mail")
    }

    val `lambda$1915666373`: @Composable (() -> Unit) = {
        Text("Nouveau mot de passe")
    }

    val `lambda$2085001213`: @Composable (RowScope.() -> Unit) = {
        Text("Revenir à la connexion")
    }

    val `lambda$1376136380`: @Composable (() -> Unit) = {
        Text("Prénom ou pseudo")
    }

    /**
     * The 12-character minimum appears only in this label. Nothing here enforces it, so any change
     * to the real rule must be mirrored here by hand.
     */
    val `lambda$2019725815`: @Composable (() -> Unit) = {
        Text("Mot de passe (12 caractères minimum)")
    }

    val `lambda$1268674786`: @Composable (RowScope.() -> Unit) = {
        Text("Mot de passe oublié ?")
    }

    /**
     * Same text as the earlier e-mail code label, but a separate value, so editing one leaves the
     * other unchanged.
     */
    val `lambda$1106347479`: @Composable (() -> Unit) = {
        Text("Code reçu par e-mail")
    }

    val `lambda$1897745364`: @Composable (RowScope.() -> Unit) = {
        Text("Renvoyer le code")
    }

    val `lambda$-1109738199`: @Composable (() -> Unit) = {
        Text("Nom affiché")
    }

    val `lambda$58419409`: @Composable (RowScope.() -> Unit) = {
        Text("Enregistrer mon profil")
    }

    val `lambda$1953737588`: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer", color = DangerText)
    }

    /**
     * Same text as the earlier nickname label, kept as an independent value.
     */
    val `lambda$-1987156846`: @Composable (() -> Unit) = {
        Text("Prénom ou pseudo")
    }

    val `lambda$1240061606`: @Composable (RowScope.() -> Unit) = {
        Text("Supprimer mon compte", color = DangerText)
    }

    val `lambda$1053564010`: @Composable (() -> Unit) = {
        Text("Inviter un pseudo")
    }

    val `lambda$-2073245678`: @Composable (RowScope.() -> Unit) = {
        Text("Envoyer l’invitation")
    }

    val `lambda$-1426075026`: @Composable (RowScope.() -> Unit) = {
        Text("Accepter")
    }

    val `lambda$949881047`: @Composable (RowScope.() -> Unit) = {
        Text("Retirer", color = Muted)
    }

    val `lambda$1073542414`: @Composable (RowScope.() -> Unit) = {
        Text("Bloquer", color = DangerText)
    }

    val `lambda$213046183`: @Composable (RowScope.() -> Unit) = {
        Text("Débloquer")
    }

    val `lambda$1589839122`: @Composable (() -> Unit) = {
        Text("Pourquoi souhaites-tu contester ?")
    }

    /**
     * The 6-character length is label text only and is not checked here.
     */
    val `lambda$1085201132`: @Composable (() -> Unit) = {
        Text("Code à 6 caractères")
    }

    val `lambda$-2041608556`: @Composable (RowScope.() -> Unit) = {
        Text("Scanner le QR code")
    }

    val `lambda$-1022026114`: @Composable (RowScope.() -> Unit) = {
        Text("Annuler la recherche")
    }

    val `lambda$1341423472`: @Composable (RowScope.() -> Unit) = {
        Text("Actualiser Google Play")
    }

    val `lambda$-1845043108`: @Composable (() -> Unit) = {
        Text("Terminer la partie ?")
    }

    val `lambda$-896553379`: @Composable (() -> Unit) = {
        Text("La table se ferme pour tout le monde et le classement final est enregistré. Cette action ne peut pas être annulée.")
    }

    val `lambda$1537397205`: @Composable (RowScope.() -> Unit) = {
        Text("Terminer", color = DangerText)
    }

    val `lambda$-860590633`: @Composable (RowScope.() -> Unit) = {
        Text("Continuer à jouer")
    }

    val `lambda$-510823398`: @Composable (RowScope.() -> Unit) = {
        Text("Distribuer les rôles")
    }

    val `lambda$188830196`: @Composable (() -> Unit) = {
        Text("Ton indice")
    }

    val `lambda$1005917493`: @Composable (RowScope.() -> Unit) = {
        Text("Refuser", color = DangerText)
    }

    val `lambda$1868497030`: @Composable (RowScope.() -> Unit) = {
        Text("Passer à la discussion")
    }

    val `lambda$-997452775`: @Composable (() -> Unit) = {
        Text("Écrire à la table")
    }

    val `lambda$-189425064`: @Composable (RowScope.() -> Unit) = {
        Text("N’éliminer personne")
    }

    val `lambda$-1694687401`: @Composable (ColumnScope.() -> Unit) = {
        SectionTitle("Vote indisponible")
        Text("Cette table vote d’une façon que ta version du jeu ne connaît pas encore. Mets Kibluff à jour pour participer au vote ; en attendant, les autres joueurs peuvent continuer.", color = Muted)
    }

    /**
     * Wraps the lambda above in a card, so that lambda must stay declared first, for the same
     * initialization-order reason.
     */
    val `lambda$-435931048`: @Composable (LazyItemScope.() -> Unit) = {
        KibluffCard(Tangerine, `lambda$-1694687401`)
    }

    val `lambda$752811966`: @Composable (RowScope.() -> Unit) = {
        Text("Terminer la partie", color = DangerTextSoft)
    }

    val `lambda$-337700330`: @Composable (RowScope.() -> Unit) = {
        Text("Signaler", color = DangerText)
    }

    /**
     * Full width is what makes the centering visible. Without it the text is only as wide as its
     * content and TextAlign.Center has no effect.
     */
    val `lambda$-1550345249`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Tu peux noter ou signaler un joueur depuis le résultat de la dernière manche.",
            modifier = Modifier.fillMaxWidth(),
            color = Muted,
            textAlign = TextAlign.Center
        )
    }

    val `lambda$-290467044`: @Composable (RowScope.() -> Unit) = {
        Text("Quitter")
    }

    /**
     * Same text as the preceding lambda. The two values are independent, so changing one does not
     * change the other.
     */
    val `lambda$932493992`: @Composable (RowScope.() -> Unit) = {
        Text("Quitter")
    }

    val `lambda$146245811`: @Composable (RowScope.() -> Unit) = {
        Text("S’abstenir")
    }

    val `lambda$-178193645`: @Composable (() -> Unit) = {
        Text("Le mot secret")
    }
}
