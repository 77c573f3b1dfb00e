// Stand-in for Facebook's FacebookCallback (a sign-in service, not run here): how a login reports its outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
