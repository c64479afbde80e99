package com.synelia.async;

import rx.Subscriber;

/**
 * Subscriber with empty callbacks; subclasses override the ones they need.
 */
public class BaseSubscriber<T> extends Subscriber<T> {

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onNext(T t) {
	}
}
