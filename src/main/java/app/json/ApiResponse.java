/*
 * Holds one API reply: a tag, a status code, and a parsed body read back as a JSON array, a JSON
 * object or an error message.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse
{
    private String tag;
    private Object body;
    private int statusCode;

    public ApiResponse(String tag, int responseCode) {
        this.tag = tag;
        this.statusCode = responseCode;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public JSONArray getJsonArray() {
        if(body!=null && body instanceof JSONArray){
            return (JSONArray) body;
        }else{
            return null;
        }
    }

    /**
     * Reads body.error.message and adds a period when it is not blank, so {"error":{"message":"Bad
     * token"}} gives "Bad token.". A missing key or a non-object error gives the empty string.
     */
    public String getErrorMessage(){
        String errorMsg = "";

        try {
            JSONObject jsonObject = getJsonObject();
            if (jsonObject != null && jsonObject.has("error")) {
                if(jsonObject.getJSONObject("error").has("message"))
                    errorMsg = jsonObject.getJSONObject("error").getString("message");

                if(errorMsg!=null && errorMsg.trim().length()>0)
                    errorMsg+=".";
            }
        } catch (Exception e) {

        }

        return errorMsg;
    }

    /**
     * Returns an empty object, not null, when the body is missing or is not an object.
     */
    public JSONObject getJsonObject(){
        if(body!=null && body instanceof JSONObject){
            return (JSONObject) body;
        }else{
            return new JSONObject();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }
}
