/*
 * Single-method callback that receives one result of type T.
 */
package com.android.airayi.model;

public interface ResultCallback<T>
{
    public void success(T t);
}
