/*
 * Stand-in for the app's real download and storage hosts: the version file, the APK it names
 * and an S3-compatible object PUT that keeps objects under store/s3/<bucket>/<key>.
 */
package com.galrizo.stubs.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.galrizo.stubs.server.StubServer.*;

final class Downloads {
    private Downloads() {
    }

    /** The update package of one app's version in the data file: a small zip whose bytes only depend on that version. */
    static byte[] apk(JsonObject v) throws IOException {
        // The zip holds only version.properties and no AndroidManifest.xml, so Android's package
        // installer cannot install it as an app.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry e = new ZipEntry("version.properties");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("versionCode=" + num(v, "version") + "\nversionName=" + str(v, "versionName", "") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** /apps/<name>/version_server.json and /apps/<name>/<name>-<version>.apk, name = a key of appVersion */
    static Object download(Req r) throws Exception {
        String[] parts = r.path.split("/");
        JsonObject v = parts.length == 4 ? data.getAsJsonObject("appVersion").getAsJsonObject(parts[2]) : null;
        if (v == null) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        byte[] apk = apk(v);
        String apkName = parts[2] + "-" + num(v, "version") + ".apk";
        if (parts[3].equals("version_server.json")) {
            JsonObject o = new JsonObject();
            o.addProperty("version", num(v, "version"));
            o.addProperty("versionName", str(v, "versionName", ""));
            o.addProperty("url", "https://downloads.example/apps/" + parts[2] + "/" + apkName);
            o.addProperty("md5", md5Hex(apk));
            o.addProperty("content", str(v, "content", ""));
            o.addProperty("isForceUpdate", flag(v, "isForceUpdate"));
            o.addProperty("forceUpdate", flag(v, "isForceUpdate"));
            return Reply.json(o);
        }
        if (parts[3].equals(apkName)) return new Reply(200, "application/vnd.android.package-archive", apk);
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * S3 PutObject, path style /<bucket>/<key> or virtual host <bucket>.storage.example/<key>; any AWS
     * signature is taken; an aws-chunked body is decoded; the answer carries ETag = quoted MD5 hex.
     */
    static Object putObject(Req r) throws IOException {
        String path = r.ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String bucket;
        String key;
        if (r.host.endsWith(".storage.example")) {
            bucket = r.host.substring(0, r.host.length() - ".storage.example".length());
            key = path;
        } else {
            int i = path.indexOf('/');
            bucket = i < 0 ? path : path.substring(0, i);
            key = i < 0 ? "" : path.substring(i + 1);
        }
        // A PUT with no key gets 400 InvalidRequest here, while S3 takes a PUT on the bucket alone
        // as CreateBucket.
        if (bucket.isEmpty() || key.isEmpty() || (bucket + "/" + key).contains("..")) return s3Error(400, "InvalidRequest");
        byte[] body = r.body;
        if (r.header("x-amz-content-sha256").startsWith("STREAMING-") || r.header("Content-Encoding").contains("aws-chunked")) {
            body = unchunk(body);
            String decoded = r.header("x-amz-decoded-content-length");
            if (!decoded.isEmpty() && Long.parseLong(decoded) != body.length) return s3Error(400, "IncompleteBody");
        }
        String md5 = md5Hex(body);
        String contentMd5 = r.header("Content-MD5");
        if (!contentMd5.isEmpty() && !contentMd5.equals(Base64.getEncoder().encodeToString(hex(md5)))) return s3Error(400, "BadDigest");
        File f = new File(storeDir, "s3/" + bucket + "/" + key);
        f.getParentFile().mkdirs();
        // Only the body is written; Content-Type and x-amz-meta-* headers are dropped, while S3
        // keeps them with the object.
        Files.write(f.toPath(), body);
        System.out.println("[s3] stored " + body.length + " bytes in " + f);
        Reply reply = new Reply(200, "application/xml", new byte[0]);
        reply.headers.put("ETag", "\"" + md5 + "\"");
        reply.headers.put("x-amz-request-id", newId().substring(0, 16).toUpperCase());
        return reply;
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** aws-chunked: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;chunk-signature=...\r\n\r\n" */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String head = new String(in, i, eol - i, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    static Reply s3Error(int status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message></Error>";
        return new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
