// Stand-in for the app's unreachable servers: the Qiniu storage hosts, as far as the app's
// qiniu-android-sdk 7.3.15 form upload uses them (zone query at uc.qbox.me, multipart upload to an up host).
package com.qm.marry.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 1. GET https://uc.qbox.me/v2/query?ak=AK&bucket=B -> the up hosts (acc/src/old_acc/old_src, each with "main").
 * 2. POST http://UPHOST/ multipart: token, key, crc32, x:*, file -> 200 {"hash","key"}; bytes kept in files[key].
 * Tokens are AK:urlsafe_b64(hmac_sha1(SK, p)):p with p = urlsafe_b64({"scope":"bucket:key","deadline":s}).
 */
final class Qiniu {
    static final String AK = "marry-ak", SK = "marry-sk", BUCKET = "marry";
    static final List<String> UP_HOSTS = Arrays.asList("upload.qiniup.com", "up.qiniup.com", "upload.qbox.me", "up.qbox.me");

    static String zone() {
        return "{\"ttl\":86400,\"up\":{\"acc\":{\"main\":[\"" + UP_HOSTS.get(0) + "\"],\"backup\":[\"" + UP_HOSTS.get(1) + "\"]},"
                + "\"src\":{\"main\":[\"" + UP_HOSTS.get(1) + "\"]},\"old_acc\":{\"main\":[\"" + UP_HOSTS.get(2) + "\"]},"
                + "\"old_src\":{\"main\":[\"" + UP_HOSTS.get(3) + "\"]}}}";
    }

    /** Answers a form upload: {status, json}. A good one stores the file under its key. */
    static Object[] upload(byte[] body, String contentType, Map<String, byte[]> files) throws Exception {
        Map<String, Part> p = parse(body, contentType);
        Part token = p.get("token"), file = p.get("file"), key = p.get("key"), crc = p.get("crc32");
        if (token == null || file == null) return new Object[] {400, "{\"error\":\"token and file required\"}"};
        String[] t = token.text().split(":");
        if (t.length != 3 || !t[0].equals(AK) || !t[1].equals(sign(t[2]))) return new Object[] {401, "{\"error\":\"bad token\"}"};
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) return new Object[] {401, "{\"error\":\"expired token\"}"};
        // Qiniu also takes a scope that is only a bucket name and then lets the upload choose any
        // key; here the scope has to carry the key after the colon.
        String[] scope = policy.getString("scope").split(":", 2);
        String k = key != null ? key.text() : scope[1];
        if (!scope[1].equals(k)) return new Object[] {403, "{\"error\":\"key doesn't match with scope\"}"};
        if (crc != null) {
            CRC32 c = new CRC32();
            c.update(file.data);
            if (c.getValue() != Long.parseLong(crc.text())) return new Object[] {406, "{\"error\":\"crc32 not match\"}"};
        }
        files.put(k, file.data);
        // Qiniu gives the 0x16 prefix and a plain SHA-1 only to files of up to 4 MB; bigger files
        // there get 0x96 and a SHA-1 over the per-block digests, which this stub never computes,
        // so large uploads get a different hash here.
        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(file.data);   // qetag of one block
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        return new Object[] {200, new JSONObject().fluentPut("hash", hash).fluentPut("key", k).toJSONString()};
    }

    /** An upload token for exactly this key, valid for an hour. */
    static String token(String key) throws Exception {
        String policy = new JSONObject().fluentPut("scope", BUCKET + ":" + key)
                .fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString();
        String p = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return AK + ":" + sign(p) + ":" + p;
    }

    private static String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- multipart/form-data, just enough for the SDK's form upload (held in memory) ----
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    static Map<String, Part> parse(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new IllegalArgumentException("no boundary in " + contentType);
        String delim = "--" + bm.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);   // byte for byte
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (s.startsWith("--", start)) break;
            int hdrEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, hdrEnd + 4);
            if (hdrEnd < 0 || next < 0) throw new IllegalArgumentException("truncated multipart body");
            String headers = s.substring(start, hdrEnd);
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            String name = n.find() ? n.group(1) : null;
            parts.put(name, new Part(name, f.find() ? f.group(1) : null,
                    s.substring(hdrEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)));
            at = next + 2;
        }
        return parts;
    }
}
