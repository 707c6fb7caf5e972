/*
 * A single-method callback that receives one value of type T.
 */
package consumer;

public interface ResultCallback<T> {
    void accept(T result);
}
