/*
 * Stand-in for the QQ open SDK, which no package registry serves: only the members this app calls.
 * It hands shares to an installed QQ app by intent; it is not QQ and talks to no server.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
