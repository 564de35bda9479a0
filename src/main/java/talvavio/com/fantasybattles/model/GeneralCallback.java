/*
 * Single-method callback that hands a result of type T to its receiver.
 */
package talvavio.com.fantasybattles.model;

public interface GeneralCallback <T> {
     void onResponse(T t);
}
