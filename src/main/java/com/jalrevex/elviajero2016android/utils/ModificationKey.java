package com.jalrevex.elviajero2016android.utils;

/** An opaque capability token: whoever holds the current instance may modify the model. Compared by identity. */
public class ModificationKey {
}
