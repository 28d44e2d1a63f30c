package com.evtevia.shopassistant.api;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.utils.PromptManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of the shop API's answers: onSuccess when error is 0, otherwise onFailure, which by
 * default closes the loading spinner and shows the server's message. A request that fails
 * (network, HTTP status, unreadable answer) goes to onError, which shows a failure toast.
 */
public abstract class SimpleNetObserver<T extends BaseResponse> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T result) {
        // Only 0 is success. Any other code, negative included, goes to onFailure.
        if (result.error == 0) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }

    public abstract void onSuccess(T result);

    public void onFailure(T result) {
        PromptManager.dismissLoading();
        // Falls back to a generic message when the server's is null or empty.
        PromptManager.showError(result.message == null || result.message.isEmpty() ? "请求失败" : result.message);
    }

    @Override
    public void onError(Throwable e) {
        // This doesn't call onFailure, so an onFailure override never sees network errors.
        PromptManager.dismissLoading();
        PromptManager.showError("网络请求失败，请稍后重试");
    }

    @Override
    public void onComplete() {
    }
}
