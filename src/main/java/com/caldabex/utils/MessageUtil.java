package com.caldabex.utils;

public class MessageUtil {

    // Converte os códigos de cor com & para §
    public static String colorize(String text) {
        if (text == null) return "";
        return text.replace("&", "§");
    }
}
