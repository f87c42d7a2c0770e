/*
 * Saves a family profile from the form's trimmed name, age band and color; after saveProfile
 * returns, the name clears and the age band stays.
 */
package com.peldazo.imposteur.android

import androidx.compose.runtime.MutableState
import com.peldazo.imposteur.account.FamilyAgeBand
import com.peldazo.imposteur.account.FamilyProfileInput

internal suspend fun saveProfileAction(account: AccountController,  profileName: MutableState<String>, profileAgeBand: MutableState<FamilyAgeBand>, profileColor: MutableState<String>) {
    account.saveProfile(null, FamilyProfileInput(profileName.value.trim(), profileAgeBand.value, profileColor.value))
    profileName.value = ""
    // The random pick may repeat the current color.
    profileColor.value = listOf("2BD9E8", "FF7A45", "7767FF", "42D6A4").random()
}
