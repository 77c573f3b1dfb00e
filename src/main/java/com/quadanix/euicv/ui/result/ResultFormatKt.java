package com.quadanix.euicv.ui.result;

import f.z.d.l;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class ResultFormatKt {
    @NotNull
    public static final String format(double $this$format, @NotNull String pattern) {
        l.b(pattern, "pattern");
        Object[] objectArray = new Object[]{$this$format};
        String result = String.format(pattern, Arrays.copyOf(objectArray, objectArray.length));
        l.a(result, "java.lang.String.format(this, *args)");
        return result;
    }
}
