/*
 * Callback that takes one response of type T and is also Serializable.
 */
package talvavio.com.fantasybattles.model;

import java.io.Serializable;

public interface SerializableGeneralCallback<T> extends Serializable {
    void onResponse(T response);
}
