/*
 * Builds the fixed in-app store catalog as a single value: ten products, each pairing a product
 * identifier with an entitlement identifier, a kind, French display text and a coin price, plus
 * three coin packages built from an identifier and a number. Because the catalog is a property of
 * a Kotlin object, it is created once, when StoreCatalogDefinition is first accessed, and every
 * reader then shares that same instance.
 */
package com.peldazo.imposteur.store

/**
 * By kind there is one WORD_PACK at 800, four SOUND_PACK entries at 600, and one EMOTE_PACK at
 * 700. There are also four COSMETIC_PACK entries: the two ambiance themes at 1_000 and the two
 * card-face accessories at 600.
 */
object StoreCatalogDefinition {
    /**
     * Each productId and each entitlementId is distinct across the ten products. Keep them
     * distinct when adding entries, or a lookup by either identifier becomes ambiguous. Prices are
     * written as integer literals such as 800, and since coinPrice is declared Long, Kotlin types
     * each literal as Long with no conversion. Underscores are only digit separators, so 1_000 is
     * 1000.
     */
    val catalog = StoreCatalog(
        products = listOf(
            StoreProduct(
                productId = "fr.consilioweb.imposteur.pack.delires",
                entitlementId = "word-pack-party",
                kind = StoreProductKind.WORD_PACK,
                title = "Défis & délires",
                summary = "100 mots supplémentaires pour les soirées famille et adultes.",
                coinPrice = 800,
            ),
            StoreProduct(
                productId = "fr.consilioweb.imposteur.theme.neon",
                entitlementId = "theme-neon",
                kind = StoreProductKind.COSMETIC_PACK,
                title = "Nuit néon",
                summary = "Ambiance électrique, cartes tramées, dévoilement « Décodage » et avatars.",
                coinPrice = 1_000,
            ),
            StoreProduct(
                productId = "fr.consilioweb.imposteur.theme.ocean",
                entitlementId = "theme-ocean",
                kind = StoreProductKind.COSMETIC_PACK,
                title = "Océan",
                summary = "Ambiance abyssale, cartes pointillées, dévoilement « Iris » et avatars.",
                coinPrice = 1_000,
            ),
            // Packs de sons par ambiance (rétro, cinéma, cartoon, magie).
            StoreProduct(
                productId = "fr.consilioweb.imposteur.sound.retro",
                entitlementId = "sound-retro",
                kind = StoreProductKind.SOUND_PACK,
                title = "Sons Rétro 8-bit",
                summary = "Dévoilements, victoires et éliminations en chiptune d'arcade.",
                coinPrice = 600,
            ),
            StoreProduct(
                productId = "fr.consilioweb.imposteur.sound.cinema",
                entitlementId = "sound-cinema",
                kind = StoreProductKind.SOUND_PACK,
                title = "Sons Cinéma",
                summary = "Cuivres et cordes de grand écran pour chaque moment fort.",
                coinPrice = 600,
            ),
            StoreProduct(
                productId = "fr.consilioweb.imposteur.sound.cartoon",
                entitlementId = "sound-cartoon",
                kind = StoreProductKind.SOUND_PACK,
                title = "Sons Cartoon",
                summary = "Boings, glissades et petites fanfares pour une table pleine de rebond.",
                coinPrice = 600,
            ),
            StoreProduct(
                productId = "fr.consilioweb.imposteur.sound.magic",
                entitlementId = "sound-magic",
                kind = StoreProductKind.SOUND_PACK,
                title = "Sons Magiques",
                summary = "Carillons, étincelles et accords enchantés pour les moments clés.",
                coinPrice = 600,
            ),
            // Packs cosmétiques d'accessoires de carte.
            // Viseur : un viseur malicieux inspiré de l'œil Kibluff.
            StoreProduct(
                productId = "fr.consilioweb.imposteur.cardface.visor",
                entitlementId = "card-face-visor",
                kind = StoreProductKind.COSMETIC_PACK,
                title = "Viseur Kibluff",
                summary = "Un viseur malicieux inspiré de l’œil Kibluff pour protéger ton mot.",
                coinPrice = 600,
            ),
            // Carte cachetée : une mini-carte premium fermée par un sceau lumineux.
            StoreProduct(
                productId = "fr.consilioweb.imposteur.cardface.sealed",
                entitlementId = "card-face-sealed",
                kind = StoreProductKind.COSMETIC_PACK,
                title = "Carte cachetée",
                summary = "Une mini-carte premium fermée par un sceau lumineux.",
                coinPrice = 600,
            ),
            // Pack de 3 emotes 3D.
            StoreProduct(
                productId = "fr.consilioweb.imposteur.emotes.arcane",
                entitlementId = "emotes-arcane",
                kind = StoreProductKind.EMOTE_PACK,
                title = "Emotes Arcanes",
                summary = "Trois réactions 3D pour saluer, encourager et célébrer avec le chat Kibluff.",
                coinPrice = 700,
            ),
        ),
        coinPackages = listOf(
            CoinPackage("fr.consilioweb.imposteur.coins.500", 600),
            CoinPackage("fr.consilioweb.imposteur.coins.1200", 1_200),
            CoinPackage("fr.consilioweb.imposteur.coins.2500", 2_500),
        ),
    )
}
