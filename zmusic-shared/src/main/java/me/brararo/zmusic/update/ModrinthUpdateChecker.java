package me.brararo.zmusic.update;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Asks the Modrinth API for the newest version of a project. Blocking; called from a daemon
 * thread.
 */
public final class ModrinthUpdateChecker {
    private static final String DEFAULT_API = "https://api.modrinth.com/v2";
    /** System property that points the check at another API base, e.g. a local test server. */
    private static final String API_PROPERTY = "zmusic.modrinth.api";

    private ModrinthUpdateChecker() {}

    /**
     * Outcome of a check: ok with latestVersion, or not ok with error.
     */
    public static final class Result {
        public boolean ok;
        public String latestVersion;
        public String error;
    }

    /**
     * GET {base}/project/{slug}/version?loaders=["loader"]&game_versions=["gameVersion"] and
     * returns the first entry's version_number, as the API lists the newest first. Never throws:
     * every failure is a Result with ok false.
     */
    public static Result check(String slug, String loader, String gameVersion, String userAgent) {
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            String url = System.getProperty(API_PROPERTY, DEFAULT_API) + "/project/" + encode(slug) + "/version"
                + "?loaders=" + encode(jsonArrayOf(loader)) + "&game_versions=" + encode(jsonArrayOf(gameVersion));
            conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(15_000);
            conn.setRequestProperty("User-Agent", userAgent);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                result.error = "HTTP " + code;
                return result;
            }
            try (InputStream in = conn.getInputStream()) {
                JsonArray versions = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
                if (versions.isEmpty()) {
                    result.error = "no versions found";
                    return result;
                }
                result.latestVersion = versions.get(0).getAsJsonObject().get("version_number").getAsString();
                result.ok = true;
            }
        } catch (Exception e) {
            result.error = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Compares dotted numbers part by part; missing parts count as 0 and anything after '-' or
     * '+' is ignored. Examples: 4.0.10 is newer than 4.0.9; 4.1.0-beta is newer than 4.0.9;
     * 4.0 and 4.0.0 are equal.
     */
    public static boolean isNewer(String latestVersion, String currentVersion) {
        long[] a = numericParts(latestVersion);
        long[] b = numericParts(currentVersion);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? a[i] : 0L;
            long y = i < b.length ? b[i] : 0L;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /**
     * "4.1.0-beta+7" gives {4, 1, 0}; a part counts by its leading digits (none is 0).
     */
    private static long[] numericParts(String version) {
        String[] parts = version.trim().split("[-+]", 2)[0].split("\\.");
        long[] numbers = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceAll("\\D.*", "");
            numbers[i] = digits.isEmpty() ? 0L : Long.parseLong(digits);
        }
        return numbers;
    }

    private static String jsonArrayOf(String value) {
        JsonArray arr = new JsonArray();
        arr.add(value);
        return arr.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
