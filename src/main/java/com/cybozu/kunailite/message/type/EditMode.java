/*
 * Lists five message edit modes: create, modify, reuse, compose and draft.
 */
package com.cybozu.kunailite.message.type;

public enum EditMode {
    CREATE, MODIFY, REUSE, COMPOSE, DRAFT;
}
