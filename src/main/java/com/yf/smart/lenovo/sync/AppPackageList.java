package com.yf.smart.lenovo.sync;

public class AppPackageList
{


    /**
     * An app's position in this list is its index. Index 0 is null, so it never matches a name and
     * stands for an unknown app.
     */
    public static final String[] packageNames = new String[]{
            null, // Unknown app
            "com.google.android.apps.genie.geniewidget", // Google Now
            "com.google.android.gm", // Gmail
            "com.tencent.mm", // WeChat
            "com.tencent.mobileqq", // QQ
            "com.sina.weibo", // Weibo
            "com.yf.smart.phone", // Phone calls
            "com.yf.smart.sms", // SMS
            "com.skype.raider", // Skype
            "com.whatsapp", // WhatsApp
            "com.twitter.android", // Twitter
            "com.facebook.katana" // Facebook
    };


    /**
     * This list has its own order and is not an exact mirror of packageNames. An index from one
     * list does not carry over to the other.
     */
    private static final String[] packageNamesReversed = new String[]{
            "com.facebook.katana", // Facebook
            "com.twitter.android", // Twitter
            "com.skype.raider", // Skype
            "com.whatsapp", // WhatsApp
            "com.yf.smart.sms", // SMS
            "com.yf.smart.phone", // Phone calls
            "com.google.android.gm", // Gmail
            "com.google.android.apps.genie.geniewidget", // Google Now
            null // Unknown app
    };


    /**
     * Matches ignoring case and returns -1 when the name is absent. packageName must not be null,
     * because it is the receiver of equalsIgnoreCase.
     */
    public static int indexOfPackage(String packageName)
    {
        for (int i = 0; i < packageNames.length; ++i)
        {
            if (packageName.equalsIgnoreCase(packageNames[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null input returns false, because the constants are the receivers. WeChat, QQ and Weibo are
     * not counted here, although packageNames lists them.
     */
    public static boolean isKnownPackage(String package1)
    {
        return // Google
                "com.google.android.apps.genie.geniewidget".equalsIgnoreCase(package1) ||
                        // Gmail
                        "com.google.android.gm".equalsIgnoreCase(package1) ||
                        // Phone calls
                        "com.yf.smart.phone".equalsIgnoreCase(package1) ||
                        // SMS
                        "com.yf.smart.sms".equalsIgnoreCase(package1) ||
                        // Skype
                        "com.skype.raider".equalsIgnoreCase(package1) ||
                        // WhatsApp
                        "com.whatsapp".equalsIgnoreCase(package1) ||
                        // Twitter
                        "com.twitter.android".equalsIgnoreCase(package1) ||
                        // Facebook
                        "com.facebook.katana".equalsIgnoreCase(package1);
    }

    /**
     * Gets the index of a package in the reversed list.
     *
     * @param packageName The package name.
     * @return The index of the package, or 10 if it is not listed.
     */
    public static int indexOfReversedPackage(String packageName)
    {
        // packageName must not be null. The fallback 10 is past the last index, 8, so it never
        // collides with a real match.
        for (int i = 0; i < packageNamesReversed.length; ++i)
        {
            if (packageName.equalsIgnoreCase(packageNamesReversed[i]))
            {
                return i;
            }
        }
        return 10;
    }
}
