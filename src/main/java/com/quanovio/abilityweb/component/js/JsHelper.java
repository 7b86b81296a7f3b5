/*
 * Gathers static helpers for scripted message handling. The preview-mode methods record request
 * and response headers into a JSON or map object, and they return a fixed mock reply instead of
 * calling a sub-service. The other helpers cover MD5, SHA and HMAC hashing, Base64 and its
 * URL-safe form, JSON, map and form-string conversion, XML escaping and JWT assembly. The methods
 * share no state except the logger. Several build on one another: digest feeds sha256, byte2Hex
 * formats digest output, base64UrlEncode reshapes the output of base64Encode and HMACSHA256, and
 * JWT chains those two for its three parts.
 */
package com.quanovio.abilityweb.component.js;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsHelper {

    /**
     * Shared by every method here that logs, including the preview-mode header and invoke calls.
     */
    public static final Logger log = LogManager.getLogger(JsHelper.class);

    /**
     * 预览模式：设置请求头（记录日志）
     */
    public static void setHeader(Object base, String key, String value) {
        // JSONObject is tested before Map because fastjson's JSONObject also implements Map, and
        // this branch keeps the nested headers object a JSONObject. Any other base type is left
        // untouched, but the call is still logged.
        if (base instanceof JSONObject) {
            JSONObject baseJson = (JSONObject) base;
            // The "headers" object is created and attached on first use, so later calls add to the
            // same object; a repeated key overwrites its earlier value.
            JSONObject headers = baseJson.getJSONObject("headers");
            if (headers == null) {
                headers = new JSONObject();
                baseJson.put("headers", headers);
            }
            headers.put(key, value);
        } else if (base instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) base;
            // computeIfAbsent inserts a HashMap under "headers" only when the key is missing; an
            // existing value is cast and reused.
            @SuppressWarnings("unchecked") Map<String, String> headers = (Map<String, String>) map.computeIfAbsent("headers", k -> new HashMap<String, String>());
            headers.put(key, value);
        }
        log.info("预览模式 setHeader: key={}, value={}", key, value);
    }

    /**
     * 预览模式：设置响应头（记录日志）
     */
    public static void setRspHeader(Object base, String key, String value) {
        // Same scheme as setHeader, but under the "rspHeaders" key; JSONObject is checked first
        // since it is also a Map.
        if (base instanceof JSONObject) {
            JSONObject baseJson = (JSONObject) base;
            JSONObject rspHeaders = baseJson.getJSONObject("rspHeaders");
            if (rspHeaders == null) {
                rspHeaders = new JSONObject();
                baseJson.put("rspHeaders", rspHeaders);
            }
            rspHeaders.put(key, value);
        } else if (base instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) base;
            @SuppressWarnings("unchecked") Map<String, String> rspHeaders = (Map<String, String>) map.computeIfAbsent("rspHeaders", k -> new HashMap<String, String>());
            rspHeaders.put(key, value);
        }
        log.info("预览模式 setRspHeader: key={}, value={}", key, value);
    }

    /**
     * 预览模式：子服务调用返回模拟数据
     */
    public static String invoke(Object msgContext, String svcName, String version, String reqData) {
        // No sub-service is called: msgContext and reqData are not used, and version appears only
        // in the log.
        log.warn("预览模式 invoke: 无法真实调用子服务 {}:{}, 返回模拟响应", svcName, version);
        // The reply always holds success=true, a fixed message and the requested svcName, whatever
        // the request was.
        JSONObject mockRsp = new JSONObject();
        mockRsp.put("success", true);
        mockRsp.put("message", "预览模式: 子服务调用模拟响应");
        mockRsp.put("svcName", svcName);
        return mockRsp.toJSONString();
    }

    /**
     * inputProtocal is ignored; the result is the same mock reply as the four-argument form.
     */
    public static String invoke(Object msgContext, String svcName, String version, String reqData, String inputProtocal) {
        return invoke(msgContext, svcName, version, reqData);
    }

    /**
     * Delegates to MD5, so it hashes UTF-8 bytes and returns null for null input.
     */
    public static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return MD5(text);
    }

    public static String MD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes(StandardCharsets.UTF_8)); //指定utf-8编码
            //获得计算后的数组，md5加密后的数组
            byte[] bytes = messageDigest.digest();
            // Signum 1 makes BigInteger read the digest as positive, but toString(16) drops
            // leading zeros. For example, a digest starting with byte 0x0f yields 31 hex
            // characters instead of 32, while MD5_32 keeps all 32.
            return new BigInteger(1, bytes).toString(16);
        } catch (Exception e) {
            // Any failure is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static String MD5_32(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // here than in MD5, which fixes UTF-8.
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two lowercase hex digits, keeping leading zeros, so the
                // result is always 32 characters; e.g. byte 0x0a becomes "0a" and byte -1 becomes
                // "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256(String inStr) {
        try {
            // Hashes the UTF-8 bytes through digest, so a result is 64 uppercase hex characters; a
            // null input or any failure is logged and yields null.
            return digest(inStr.getBytes("UTF-8"), "SHA-256");
        } catch (Exception e) {
            log.error("sha256发生异常", e);
            return null;
        }
    }

    public static String SHA1Encoder(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // Uses default-charset bytes, as MD5_32 does.
            byte[] messageDigest = md.digest(str.getBytes());
            BigInteger no = new BigInteger(1, messageDigest);

            String hashtext = no.toString(16);
            // SHA-1 的十六进制结果为40位，不足时补0
            while (hashtext.length() < 40) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-1 provider is rethrown unchecked, instead of returning null as the
            // other hash helpers do.
            throw new RuntimeException(e);
        }
    }

    public static String digest(byte[] inputBytes, String algorithm) {
        try {
            // Any MessageDigest algorithm name is accepted; an unknown name is logged and returns
            // null rather than throwing.
            MessageDigest alg = MessageDigest.getInstance(algorithm);
            alg.update(inputBytes);
            byte[] digest = alg.digest();
            // Hex output is upper-cased here, unlike the lowercase MD5 helpers.
            return byte2Hex(digest).toUpperCase();
        } catch (Exception ex) {
            log.error("digest加密错误，加密方式：" + algorithm + ",错误：" + ex);
            return null;
        }
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String temp;
        for (byte aByte : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255; e.g. byte -1 gives "ff" instead
            // of "ffffffff".
            temp = Integer.toHexString(aByte & 0xFF);
            // Values below 16 give one digit; e.g. 0x0a gives "a", which is padded to "0a", so
            // each byte takes exactly two characters.
            if (temp.length() == 1) {
                //得到一位的进行补0操作
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Key and message are both UTF-8 encoded. The 20-byte HMAC-SHA1 is returned as standard Base64
     * with padding, i.e. 28 characters ending in one '='.
     */
    public static String HMACSHA1(String message, String secret) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac sha1HMAC = Mac.getInstance("HmacSHA1");
        SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        sha1HMAC.init(secretKey);
        byte[] hash = sha1HMAC.doFinal(message.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(hash), StandardCharsets.UTF_8);
    }

    public static String HMACSHA256(String message, String secret) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac sha256HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256HMAC.init(secretKey);
        byte[] hash = sha256HMAC.doFinal(message.getBytes(StandardCharsets.UTF_8));
        // The 32-byte HMAC-SHA256 is Base64 encoded (44 characters with one trailing '='), then
        // turned into the URL-safe form of 43 characters, which JWT uses as its signature.
        return JsHelper.base64UrlEncode(Base64.encodeBase64String(hash));
    }

    public static String base64Encode(String text) {
        // Encodes the UTF-8 bytes; base64Decode reverses this for UTF-8 text.
        return Base64.encodeBase64String(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64EncodeByteStr(byte[] text) {
        return Base64.encodeBase64String(text);
    }

    public static String base64Decode(String text) {
        return new String(Base64.decodeBase64(text), StandardCharsets.UTF_8);
    }

    public static byte[] base64DecodeToByte(String text) {
        return Base64.decodeBase64(text);
    }

    public static String base64UrlEncode(String text) {
        // Trailing '=' padding is removed first, then '+' and '/' become '-' and '_', and CRLF
        // pairs are dropped; e.g. "ab+/c==" becomes "ab-_c".
        while (text.length() > 0 && text.charAt(text.length() - 1) == '=') {
            text = text.substring(0, text.length() - 1);
        }
        text = text.replace("+", "-");
        text = text.replace("/", "_");
        text = text.replace("\r\n", "");
        return text;
    }

    /**
     * json转map
     */
    public static Map json2Map(String json) throws IOException {
        return JSON.parseObject(json, Map.class);
    }

    /**
     * form表单转map
     * form字符串应该满足a=b&c=d&e=f的样式
     */
    public static Map forms2Map(String forms) {
        // Null or empty input gives an empty mutable map rather than null.
        if (forms == null || forms.isEmpty()) {
            return new HashMap(8);
        }
        Map map = new HashMap(16);
        String[] split = forms.split("&");
        Arrays.asList(split).forEach(k -> {
            // The search for '=' starts at index 1, so a key is at least one character long and
            // only the first '=' after it splits the pair. For example, "a=b=c" gives key "a" and
            // value "b=c". Values are not URL-decoded, and a repeated key keeps its last value.
            int i = k.indexOf("=", 1);
            map.put(k.substring(0, i), k.substring(i + 1));
        });
        return map;
    }

    /**
     * map转form字符串
     *
     * @param map map
     * @return 返回a=b&c=d&e=f格式的字符串
     */
    public static String map2forms(Map map) {
        // A null or empty map yields an empty string.
        if (map == null || map.size() < 1) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        map.forEach((k, v) -> {
            // Keys and values are appended in their toString form, with no URL encoding, in the
            // map's own iteration order. The trailing '&' is removed below; e.g. {a=1, b=2} gives
            // "a=1&b=2".
            stringBuffer.append(k).append("=").append(v).append("&");
        });
        if (stringBuffer.length() > 0) {
            return stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString();
        } else {
            return stringBuffer.toString();
        }
    }

    /**
     * json转form字符串
     * 字符串会转成和map2forms一样的格式
     *
     * @param jsonStr json字符串
     * @return 返回a=b&c=d&e=f格式的字符串
     */
    public static String json2Form(String jsonStr) {
        Map map = JSON.parseObject(jsonStr, Map.class);
        // map2forms turns a null or empty map into an empty string.
        return map2forms(map);
    }

    /**
     * 过滤xml特殊字符
     *
     * @param srcStr src str
     * @return string
     */
    public static String filterXmlSpecialChar(String srcStr) {
        if (srcStr == null) {
            return null;
        }
        // A capacity of twice the input length leaves room for escapes without repeated regrowth.
        StringBuffer result = new StringBuffer(srcStr.length() * 2);
        for (int i = 0; i < srcStr.length(); i++) {
            // Only '&' and '<' are replaced; quotes and '>' pass through. For example, "a<b&c"
            // becomes "a&lt;b&amp;c".
            switch (srcStr.charAt(i)) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                default:
                    result.append(srcStr.charAt(i));
                    break;
            }
        }
        return result.toString();
    }

    /**
     * 为json字符串新增一个对应的字段key 和值value
     */
    public static String mergeObj(String key, String value, String jsonString) throws IOException {
        Map map = json2Map(jsonString);
        // The value is stored as a string and replaces any existing value under the same key
        // before the map is serialized back to JSON.
        map.put(key, value);
        return JSON.toJSONString(map);
    }


    /**
     * 直接抛出传入的异常
     *
     * @throws Throwable the throwable
     */
    public static void throwExp(Throwable t) throws Throwable {
        // Rethrows the given throwable unchanged; a null argument makes the throw raise
        // NullPointerException instead.
        throw t;
    }

    public static String test(String reqData) {
        // A fresh random UUID is prefixed on each call, so equal inputs give different results.
        return UUID.randomUUID().toString() + reqData;
    }

    public static String getString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * jwt令牌
     */
    public static String JWT(String header, String body, String secret) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // Header and body are Base64 encoded from UTF-8 and cut to the URL-safe form; their JSON
        // content is not checked.
        String headerE = base64UrlEncode(base64Encode(header));
        String bodyE = base64UrlEncode(base64Encode(body));
        //        HMACSHA256 的输入是headerEncode.bodyEncode
        String result = headerE + '.' + bodyE + '.' + HMACSHA256(headerE + '.' + bodyE, secret);
        return result;
    }

    /**
     * 按参数的key进行排序, 再将各参数拼接成name1=value1&name2=value2形式的字符串
     * url编码:urlencode会把字符串编码为application/x-www-form-urlencoded形式的字符串
     *
     * @param json json字符串
     * @param ENCODING 编码
     * @return urlencodeJson string
     */
    public static String jsonToParams(String json, String ENCODING) throws Exception {
        // json字符串转换为 Map格式，并按Map的key进行排序
        Map<String, Object> map = new TreeMap<String, Object>(JSON.parseObject(json, Map.class));
        StringBuilder params = new StringBuilder();
        // Keys come out in natural String order from the TreeMap. Each key and value is
        // URL-encoded with the given charset name and prefixed by '&'; e.g. {"b":"x y","a":1} with
        // UTF-8 gives "a=1&b=x+y".
        for (Map.Entry<String, Object> val : map.entrySet()) {
            params.append("&")
                    .append(URLEncoder.encode(val.getKey(), ENCODING))
                    .append("=")
                    .append(URLEncoder.encode(val.getValue().toString(), ENCODING));
        }
        // Drops the leading '&'. This needs at least one key, because an empty object leaves
        // nothing to delete and deleteCharAt(0) throws StringIndexOutOfBoundsException.
        params.deleteCharAt(0);
        return params.toString();
    }

    public static String jsonToParams(String json) throws Exception {
        // json字符串转换为 Map格式，并按Map的key进行排序
        Map<String, Object> map = new TreeMap<String, Object>(JSON.parseObject(json, Map.class));
        StringBuilder params = new StringBuilder();
        // Same sorted joining without URL encoding, so '&' or '=' inside values are kept
        // literally; e.g. {"b":2,"a":1} gives "a=1&b=2".
        for (Map.Entry<String, Object> val : map.entrySet()) {
            params.append("&")
                    .append(val.getKey())
                    .append("=")
                    .append(val.getValue().toString());
        }
        // As above, an empty object makes this throw.
        params.deleteCharAt(0);
        return params.toString();
    }
}
