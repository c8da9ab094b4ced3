/*
 * Builds the identity and signing data sent with API calls. initHeaders must run first: it stores
 * the auth JSON that buildAuthJson and getRequestHeaders read, and until it runs that value is
 * null. Signatures are lowercase hex SHA-512 digests of pipe-joined fields, and signRequest also
 * folds in a device token made from the device ID and the API key.
 */
package app.tools;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanmero.application.BaseApplication;
import com.lanmero.constants.UrlConstants;
import com.lanmero.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHeaders {

    /**
     * Last referral key passed to initHeaders, which also writes it into the stored auth JSON.
     */
    private static String systemRefKey = "";
    private static String authJson;

    public static String buildAuthJson(String apiHash) {
        // A null or empty hash returns the stored JSON untouched, which is how getRequestHeaders
        // gets it.
        if (TextUtils.isEmpty(apiHash))
            return authJson;
        try {
            JSONObject root = new JSONObject(authJson);
            // accumulate adds apiHash as a plain value because initHeaders never sets that key; a
            // repeated key would turn into an array.
            root.accumulate("apiHash", apiHash);
            return root.toString();
        } catch (JSONException e) {
            // On a parse failure the stored JSON is returned without the hash.
            e.printStackTrace();
        }
        return authJson;
    }

    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        String gaid = Utils.getDeviceId();
        // One timestamp feeds both the requestToken signature and the requestTime header, so the
        // two agree.
        long currentTimestamp = System.currentTimeMillis();

        String userIp = "10.100.100.200";

        String packageVersion = String.valueOf(Utils.getVersionCode(
                BaseApplication.getBaseApplication()));
        headerMap.put("apiVersion", "0.1");
        headerMap.put("deviceId", gaid);
        headerMap.put("requestToken",
                Utils.buildSignature(gaid, userIp, currentTimestamp));
        headerMap.put("ipAddress", userIp);
        headerMap.put("requestTime", String.valueOf(currentTimestamp));
        headerMap.put("appname", BaseApplication.getBaseApplication().getDefaultFolderName());
        headerMap.put("platform", "android");
        headerMap.put("appVersion", packageVersion);
        headerMap.put("locale", Utils.getLocaleTag());
        headerMap.put("lang", Utils.getLocaleTag());
        headerMap.put("auth", buildAuthJson(""));
        return headerMap;
    }


    public static String sha512Hex(String text) {
        try {
            MessageDigest sha512Digest = MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset; the 64-byte digest becomes 128 lowercase
            // hex characters, and null comes back if SHA-512 is unavailable.
            sha512Digest.update(text.getBytes());
            byte[] byteData = sha512Digest.digest();
            return new String(Hex.encodeHex(byteData));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String buildDeviceToken() {
        String deviceId = Utils.getDeviceId();
        // Result is the device ID, a pipe, then the hash of the API key and device ID joined by a
        // pipe.
        return deviceId + "|" + sha512Hash(UrlConstants.apiKey + "|" + deviceId);
    }

    public static void initHeaders(String referralKey) {
        systemRefKey = referralKey;
        JsonObject authData = new JsonObject();
        authData.addProperty("clientHash", BaseApplication.getBaseApplication().getShareText());
        authData.addProperty("systemRefKey", referralKey);
        authData.addProperty("accessToken", BaseApplication.getBaseApplication().getFileProviderAuthority());
        authData.addProperty("version", "0.1");
        authData.addProperty("deviceId", Utils.getDeviceId());
        authData.addProperty("model", Build.MODEL);
        authData.addProperty("os", Build.VERSION.SDK_INT);
        authData.addProperty("platform", "android");
        authData.addProperty("appname", BaseApplication.getBaseApplication().getDefaultFolderName());
        authData.addProperty("locale", Utils.getLocaleTag());
        authData.addProperty("appVersion", Utils.getVersionCode(BaseApplication.getBaseApplication()));
        authData.addProperty("headerVersion", 1);
        authJson = authData.toString();
    }

    public static String sha512Hash(String clientHash) {
        return sha512Hex(clientHash);
    }

    public static String signRequest(String path, String query) {
        // For path /a and query x=1 the hashed text is /a|x=1| followed by the device token from
        // buildDeviceToken.
        return sha512Hash(path + "|" + query + "|" + buildDeviceToken());
    }
}
