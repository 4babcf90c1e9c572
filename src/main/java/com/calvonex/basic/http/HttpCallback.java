package com.calvonex.basic.http;

/**
 * onError always gets at least two strings: the status code, then a readable message.
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(String... msg);
}
