/*
 * Deletes a family profile through the account controller by its id.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.account.FamilyProfile

internal suspend fun deleteProfileAction(controller: AccountController, profile: FamilyProfile) {
  controller.deleteProfile(profile.id)
}
