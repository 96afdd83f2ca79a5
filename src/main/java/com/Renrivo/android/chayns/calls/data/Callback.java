/*
 * Generic interface over T that declares no methods at all.
 */
package com.Renrivo.android.chayns.calls.data;

public interface Callback<T> {
}
