package com.caldero.fzg.resources;

/**
 * Same value as the copy in com.caldero.fzg; change both together.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrito.internal.dlive.permission.C2D_MESSAGE";
    }
}
