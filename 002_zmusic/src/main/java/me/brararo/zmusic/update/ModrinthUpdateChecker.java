package me.brararo.zmusic.update;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the Modrinth API for the newest version of a project. Blocking; called from a daemon
 * thread.
 */
public final class ModrinthUpdateChecker {
    private static final String DEFAULT_API = "https://api.modrinth.com/v2";
    /** System property that points the check at another API base, e.g. a local test server. */
    private static final String API_PROPERTY = "zmusic.modrinth.api";
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;

    private ModrinthUpdateChecker() {}

    /**
     * Outcome of a check: ok with latestVersion, or not ok with error.
     */
    public static final class Result {
        public boolean ok;
        public String latestVersion;
        public String error;

        private static Result success(String latestVersion) {
            Result r = new Result();
            r.ok = true;
            r.latestVersion = latestVersion;
            return r;
        }

        private static Result failure(String error) {
            Result r = new Result();
            r.ok = false;
            r.error = error;
            return r;
        }
    }

    /**
     * GET {base}/project/{slug}/version?loaders=["loader"]&game_versions=["gameVersion"] and
     * returns the newest version_number. Never throws: every failure is a Result with ok false.
     */
    public static Result check(String slug, String loader, String gameVersion, String userAgent) {
        if (slug == null || slug.isBlank()) {
            return Result.failure("no project slug");
        }
        if (gameVersion == null || gameVersion.isBlank()) {
            return Result.failure("unknown game version");
        }
        HttpURLConnection conn = null;
        try {
            String base = System.getProperty(API_PROPERTY, DEFAULT_API).trim();
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            // The filters are JSON arrays, URL-encoded: ["fabric"] becomes %5B%22fabric%22%5D.
            StringBuilder url = new StringBuilder(base)
                .append("/project/").append(encode(slug)).append("/version?");
            if (loader != null && !loader.isBlank()) {
                url.append("loaders=").append(encode(jsonArrayOf(loader))).append('&');
            }
            url.append("game_versions=").append(encode(jsonArrayOf(gameVersion)));

            conn = (HttpURLConnection) URI.create(url.toString()).toURL().openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            if (userAgent != null && !userAgent.isBlank()) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            conn.setRequestProperty("Accept", "application/json");

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return Result.failure("HTTP " + code);
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return newest(body);
        } catch (Exception e) {
            return Result.failure(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Compares dotted numbers part by part; missing parts count as 0 and anything after '-' or
     * '+' is ignored. Examples: 4.0.10 is newer than 4.0.9; 4.1.0-beta is newer than 4.0.9;
     * 4.0 and 4.0.0 are equal. Null on either side gives false.
     */
    public static boolean isNewer(String latestVersion, String currentVersion) {
        if (latestVersion == null || currentVersion == null) {
            return false;
        }
        String[] a = numericParts(latestVersion);
        String[] b = numericParts(currentVersion);
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int c = compareNumber(i < a.length ? a[i] : "0", i < b.length ? b[i] : "0");
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    /**
     * The body is the API's JSON array of versions. The entry with the latest date_published
     * wins; without dates the first entry (the API lists newest first).
     */
    private static Result newest(String body) {
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return Result.failure("bad JSON: " + e.getMessage());
        }
        if (root == null || !root.isJsonArray()) {
            return Result.failure("bad JSON: not an array");
        }
        JsonArray versions = root.getAsJsonArray();

        String best = null;
        Instant bestDate = null;
        for (JsonElement el : versions) {
            if (el == null || !el.isJsonObject()) {
                continue;
            }
            JsonObject obj = el.getAsJsonObject();
            String number = string(obj, "version_number");
            if (number == null || number.isBlank()) {
                continue;
            }
            Instant date = instant(string(obj, "date_published"));
            if (best == null) {
                best = number;
                bestDate = date;
            } else if (date != null && (bestDate == null || date.isAfter(bestDate))) {
                best = number;
                bestDate = date;
            }
        }
        if (best == null) {
            return Result.failure("no versions found");
        }
        return Result.success(best.trim());
    }

    private static String string(JsonObject obj, String key) {
        JsonElement el = obj.get(key);
        if (el == null || !el.isJsonPrimitive()) {
            return null;
        }
        return el.getAsString();
    }

    private static Instant instant(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Instant.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * "v4.1.0-beta+7" gives {"4", "1", "0"}; a part keeps only its leading digits ("" if none).
     */
    private static String[] numericParts(String version) {
        String v = version.trim();
        if (v.startsWith("v") || v.startsWith("V")) {
            v = v.substring(1);
        }
        int cut = v.length();
        int dash = v.indexOf('-');
        int plus = v.indexOf('+');
        if (dash >= 0) {
            cut = Math.min(cut, dash);
        }
        if (plus >= 0) {
            cut = Math.min(cut, plus);
        }
        String[] parts = v.substring(0, cut).split("\\.");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            int end = 0;
            while (end < p.length() && p.charAt(end) >= '0' && p.charAt(end) <= '9') {
                end++;
            }
            parts[i] = p.substring(0, end);
        }
        return parts;
    }

    /**
     * Compares two digit strings as numbers of any length, so no part overflows.
     */
    private static int compareNumber(String a, String b) {
        String x = stripZeros(a);
        String y = stripZeros(b);
        if (x.length() != y.length()) {
            return Integer.compare(x.length(), y.length());
        }
        return x.compareTo(y);
    }

    private static String stripZeros(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == '0') {
            i++;
        }
        return s.substring(i);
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
