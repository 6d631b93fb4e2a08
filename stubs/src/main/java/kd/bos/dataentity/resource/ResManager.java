// Stand-in for the host platform: resource texts; the given default text is the only language here.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        // The key and project arguments are ignored, so the default text always comes back, passed
        // through String.format when args are given; the platform instead looks the text up by key
        // and project in the current language.
        return args.length > 0 ? String.format(text, args) : text;
    }
}
