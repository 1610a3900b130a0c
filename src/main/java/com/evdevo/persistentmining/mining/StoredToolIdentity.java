/*
 * Identifies a tool by its item id plus a components signature; the one-argument constructor uses
 * the shared empty-signature constant.
 */
package com.evdevo.persistentmining.mining;

import net.minecraft.resources.ResourceLocation;

public record StoredToolIdentity(ResourceLocation itemId, String componentsSignature) {
    public static final String EMPTY_COMPONENTS_SIGNATURE = "";

    public StoredToolIdentity(ResourceLocation itemId) {
        this(itemId, EMPTY_COMPONENTS_SIGNATURE);
    }
}
