/*
 * Formats one double through String.format with the caller's pattern under the default locale, so
 * 3.14159 with "%.2f" gives "3.14", or "3,14" where the locale uses a decimal comma.
 */
package com.quadanix.euicv.ui.result;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class ResultFormatKt {
    @NotNull
    public static final String format(double $this$format, @NotNull String pattern) {
        Intrinsics.checkParameterIsNotNull(pattern, "pattern");
        Object[] objectArray = new Object[]{$this$format};
        String result = String.format(pattern, Arrays.copyOf(objectArray, objectArray.length));
        Intrinsics.checkExpressionValueIsNotNull(result, "java.lang.String.format(this, *args)");
        return result;
    }
}
