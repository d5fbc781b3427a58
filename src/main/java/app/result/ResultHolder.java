/*
 * Builds a nested JSON object of user-property operations. add finds the operation's inner object,
 * creating it the first time, then sets one property in it, so repeated "$set" calls collect in
 * one object.
 */
package app.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User-property operations for an "$identify" event: value maps each operation (such as "$set") to
 * the properties it applies.
 */
public class ResultHolder {
    public final Object value;

    /** capacity: how many operations are expected. */
    public ResultHolder(int capacity) {
        this.value = new JSONObject();
    }

    /**
     * Returns this for chaining. A repeated property under the same operation overwrites the
     * earlier value: add("$set","a",1).add("$set","a",2) leaves {"$set":{"a":2}}.
     */
    public ResultHolder add(String operation, String property, Object propertyValue) {
        JSONObject operations = (JSONObject) value;
        try {
            // optJSONObject also returns null when the key holds a value that is not an object,
            // and that value is then replaced.
            JSONObject properties = operations.optJSONObject(operation);
            if (properties == null) {
                properties = new JSONObject();
                operations.put(operation, properties);
            }
            properties.put(property, propertyValue);
        } catch (JSONException e) {
            // put throws JSONException for a null name or a non-finite number, and that is
            // rethrown here as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
